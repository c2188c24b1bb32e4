/*
 * Builds a bottom-anchored overflow menu for a media player fragment, with rows to pick a
 * renderer, add to the temporary list and cancel. Which rows appear depends on the control-type
 * bit masks of the target fragment's swipeAndShareView. Each row's tap is forwarded to the target
 * fragment through OverflowDialogListener. The shown flag is set in show and cleared on dismiss or
 * cancel, so callers can check isDialogShown before opening the menu again.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.avc.diga.main.activity.MediaPlayerFragment;
import com.zennolor.avc.diga.wwmoj.R;

public class OverflowDialogFragment extends DialogFragment {
    private boolean shown = false;
    OverflowDialogListener listener = null;

    public interface OverflowDialogListener {
        void onRendererSelected();
        void onAddToQueue();
        void onCancelSelected();
    }

    public boolean isDialogShown() {
        return shown;
    }

    /**
     * Both dismissal paths clear shown so the fragment reports itself as closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        shown = false;
    }

    public OverflowDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof OverflowDialogListener) {
            listener = (OverflowDialogListener)fragment;
        }

        // This cast runs even when the listener check failed, so the target fragment must be a
        // MediaPlayerFragment.
        String rendererName = ((MediaPlayerFragment)fragment).swipeAndShareView.getRendererFriendlyName();
        String ctrlRenderer;
        // With a renderer name, the label puts that name into the renderer format string; with
        // null, it uses the text for playback on this device.
        if (rendererName != null) {
            String rendererFormat = getResources().getString(R.string.playback_renderer_device);
            ctrlRenderer = String.format(rendererFormat, rendererName);
        } else {
            ctrlRenderer = getResources().getString(R.string.playback_on_playback_device);
        }

        int topCtrlTypes = ((MediaPlayerFragment)fragment).swipeAndShareView.getCtrlTypeTop();
        int bottomCtrlTypes = ((MediaPlayerFragment)fragment).swipeAndShareView.getCtrlTypeBottom();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentsView = inflater.inflate(R.layout.overflow_dialog_list, null);
        builder.setView(contentsView);

        TextView rendererButton = (TextView) contentsView.findViewById(R.id.overflow_renderer);
        rendererButton.setOnClickListener(new RendererClickListener(this));

        TextView addToQueueButton = (TextView) contentsView.findViewById(R.id.overflow_add_queue);
        addToQueueButton.setOnClickListener(new AddQueueClickListener(this));

        TextView cancelButton = (TextView) contentsView.findViewById(R.id.overflow_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // Bit 0x01 of the top mask controls the renderer row: a mask of 0x03 shows it, while 0x02
        // hides it.
        if (( topCtrlTypes & 0x01) != 0x00) {
            rendererButton.setVisibility(View.VISIBLE);
            rendererButton.setText(ctrlRenderer);
        } else {
            rendererButton.setVisibility(View.GONE);
        }

        // Bit 0x02 of the bottom mask controls the add-to-queue row on its own: a mask of 0x01
        // hides it, while 0x03 shows it.
        if (( bottomCtrlTypes & 0x02) != 0x00) {
            addToQueueButton.setVisibility(View.VISIBLE);
            addToQueueButton.setText(getResources().getString(R.string.add_temp_list));
        } else {
            addToQueueButton.setVisibility(View.GONE);
        }

        cancelButton.setText(R.string.cancel);

        AlertDialog dialog = builder.create();
        // Gravity is set on the window attributes to place the dialog at the bottom of the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        return dialog;
    }

    /**
     * shown is set before the base show commits the transaction, so isDialogShown returns true at
     * once, even before the dialog is created.
     */
    @Override
    public void show(FragmentManager transaction, String tag) {
        shown = true;
        super.show(transaction, tag);
    }
}
