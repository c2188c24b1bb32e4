/*
 * Builds a non-cancelable yes/no AlertDialog with a centered custom title and sends either button
 * to an AreaSelectListener through AreaOkListener and AreaNoListener. The button handlers read the
 * listener and alertDialog, and onCreateDialog sets both, so nothing is reported before the dialog
 * has been created.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennolor.avc.diga.wwmoj.R;

public class AreaSelectDialogFragment extends DialogFragment {

    /**
     * Kept so the button handlers can hand the created dialog to the listener.
     */
    AlertDialog alertDialog;

    public interface AreaSelectListener {
        void onAreaResult(String tag, Dialog dialog, int buttonId);
    }

    AreaSelectListener areaListener = null;
    
    /**
     * A host that does not implement AreaSelectListener leaves areaListener unchanged, so its
     * clicks are then ignored.
     */
    private void bindListener(Object listener) {
    	
    	if (listener != null && listener instanceof AreaSelectListener) {
    		areaListener = (AreaSelectListener) listener;
    	}
    }

    public AreaSelectDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Back presses and outside taps cannot close it, so the user has to pick a button.
    	this.setCancelable(false);
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // A target fragment, when set, wins over the activity.
        bindListener(getTargetFragment() != null ? getTargetFragment() : getActivity());

        android.widget.TextView titleView = new TextView(getActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER);
        int pad = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
        titleView.setPadding(pad, pad, pad, pad);

        String title = getString(R.string.eula_area_select_message);
    	String buttonOk = getString(R.string.yes);
    	String buttonNo = getString(R.string.no);
        titleView.setText(title);
        builder.setCustomTitle(titleView);

        builder.setPositiveButton(buttonOk, new AreaOkListener(this));
        builder.setNegativeButton(buttonNo, new AreaNoListener(this));

        alertDialog = builder.create();
        return alertDialog;
    }

}
