/*
 * Shows an error message in a centered custom title with a single OK button, which reaches
 * onMobileErrorOk through MobileErrorOkListener.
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

public class MobileErrorDialogFragment extends DialogFragment {

	public interface MobileErrorListener {
		void onMobileErrorOk();
	}

	MobileErrorListener mobileErrorListener = null;

	public MobileErrorDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Prefers the target fragment and falls back to the activity; whichever is used must
		// implement MobileErrorListener, or the cast throws ClassCastException.
		Object l = getTargetFragment();
		if(l == null){
			l = getActivity();
		}

		mobileErrorListener = (MobileErrorListener)l;

		android.widget.TextView titleView = new TextView(getActivity());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setGravity(Gravity.CENTER);
		int pad = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
		titleView.setPadding(pad, pad, pad, pad);

		titleView.setText(getResources().getString(R.string.error_message_mobile_network_err));

		builder.setCustomTitle(titleView);
		// No cancel button is added, so a back press or an outside tap closes the dialog without
		// calling the listener.
		builder.setPositiveButton(R.string.ok, new MobileErrorOkListener(this));

		return builder.create();
	}
}
