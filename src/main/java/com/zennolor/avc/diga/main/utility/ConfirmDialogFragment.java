/*
 * Shows an OK/Cancel AlertDialog with a centered 18dp custom title; OK reaches the target
 * fragment's onConfirm through ConfirmOkListener, and Cancel only cancels.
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

public class ConfirmDialogFragment extends DialogFragment {

	public interface ConfirmListener {
		void onConfirm();
	}
	
	ConfirmListener confirmListener = null;

	public ConfirmDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The target fragment must implement ConfirmListener or this cast throws
		// ClassCastException; with no target fragment the listener is null and OK just cancels the
		// dialog.
		confirmListener = (ConfirmListener)getTargetFragment();

		android.widget.TextView titleView = new TextView(getActivity());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setGravity(Gravity.CENTER);
		// Padding comes from a dimension resource converted to pixels and is applied on all four
		// sides.
		int pad = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
		titleView.setPadding(pad, pad, pad, pad);
		
		titleView.setText(getResources().getString(R.string.initial_state_confirm));

		builder.setCustomTitle(titleView);
		builder.setPositiveButton(R.string.ok, new ConfirmOkListener(this));
		builder.setNegativeButton(R.string.cancel, new ConfirmCancelListener(this));

		return builder.create();
	}

}
