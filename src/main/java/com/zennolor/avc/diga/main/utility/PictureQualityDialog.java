/*
 * Presents a single-choice list taken from a MediaPlayerFragment target, under a custom title that
 * shows the connection state and the controlled device. The connection status picks both the
 * source list and the name to preselect: status 1 uses qualityList and nativeAudioName, and status
 * 3 uses audioList and selectedSubtitle. Item clicks, the back button and key presses go to
 * separate listener classes, each given this fragment. A showing flag follows show, dismiss and
 * cancel, so callers can ask whether the dialog is up.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.activity.MediaPlayerFragment;
import com.zennolor.avc.diga.main.control.NameValue;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.List;

public class PictureQualityDialog extends DialogFragment {
    PictureQualityListener listener = null;
    String pendingName = null;
    String[] itemLabels = null;
    String selectedName = null;
    int selectedIndex = 0;
    String backLabel = null;
    private AlertDialog dialog = null;
    private boolean showing = false;

    public interface PictureQualityListener {

        public boolean isSelectionEnabled();

        public boolean isDeviceReady();

        public void onQualitySelected(DialogInterface dialog, String newQuality);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        showing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set before super.show, so isShowing returns true at once, even though the
        // fragment transaction commits later.
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Fragment target = getTargetFragment();
        // listener is assigned only when the target implements PictureQualityListener; otherwise
        // it stays null.
        if(target instanceof PictureQualityListener){
            listener = (PictureQualityListener)target;
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_title_qulity, null);
        TextView textConnect = (TextView) dialogView.findViewById(R.id.connect_status_text);
        TextView textDevice = (TextView) dialogView.findViewById(R.id.play_device_text);
        ImageView connectStatusImage = (ImageView) dialogView.findViewById(R.id.connect_status_image);

        List<NameValue> list = null;
        // Precondition: the target must be a MediaPlayerFragment. A null or different target makes
        // this cast throw.
        if(((MediaPlayerFragment) target).connectStatus == 1)
        {
            textConnect.setText(getResources().getString(R.string.picture_quality_home));
            connectStatusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_setting_takunai));
            backLabel = getResources().getString(R.string.back);
            list = ((MediaPlayerFragment) target).qualityList;
            selectedName = ((MediaPlayerFragment) target).nativeAudioName;
        }
        else if(((MediaPlayerFragment) target).connectStatus == 3)
        {
            textConnect.setText(getResources().getString(R.string.picture_quality_p2p));
            connectStatusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_setting_takugai));
			backLabel = getResources().getString(R.string.back);
            list = ((MediaPlayerFragment) target).audioList;
            selectedName = ((MediaPlayerFragment) target).selectedSubtitle;
        }
        else{
            //error no case
            return builder.create();
        }

        String ctrldevicetxt = getResources().getString(R.string.controled_device);
        textDevice.setText(ctrldevicetxt + " : " + ((MediaPlayerFragment) target).rendererName);


        // Labels come from each entry's value, while selectedName is matched against each entry's
        // name. For example, names A, B and C with selectedName B give index 1. If names repeat,
        // the last match wins. With no match, selectedIndex keeps its current value, which is 0 on
        // a new instance.
        itemLabels = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            itemLabels[i] = list.get(i).getValue();
            if (selectedName != null) {
                if (selectedName.equals(list.get(i).getName())) {
                    selectedIndex = i;
                }
            } else {
                selectedIndex = 0;
            }
        }

        builder.setCustomTitle(dialogView);
        builder.setNegativeButton(backLabel, new PictureQualityCancelListener(this));

        // The click listener receives the same list the labels were built from, so each clicked
        // position lines up with its entry.
        builder.setSingleChoiceItems(itemLabels, selectedIndex, new ListItemClickListener(this, list));
        builder.setOnKeyListener(new VolumeKeyListener(this));

        dialog = builder.create();

        return dialog;
    }
}
