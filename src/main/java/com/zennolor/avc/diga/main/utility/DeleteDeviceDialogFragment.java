/*
 * Asks the user to confirm deleting the pending device of the host DeviceRegistActivity, showing
 * the device's friendly name and mode in the title, and routes the Delete button to a
 * DeleteListener through DeleteOkListener.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennolor.avc.diga.main.activity.DeviceRegistActivity;
import com.zennolor.avc.diga.wwmoj.R;

public class DeleteDeviceDialogFragment extends DialogFragment {

	public interface DeleteListener {
		void onDelete();
	}
	
	DeleteListener deleteListener = null;

	public DeleteDeviceDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The activity takes precedence over the target fragment; if neither implements
		// DeleteListener the listener stays null and Delete only closes the dialog.
		if( getActivity() instanceof DeleteListener) {
			deleteListener = (DeleteListener) getActivity();
		}
		else
		if (getTargetFragment() instanceof DeleteListener){
			deleteListener = (DeleteListener) getTargetFragment();
		}

		android.widget.TextView titleView = new TextView(getActivity());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		titleView.setGravity(Gravity.CENTER);
		int pad = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
		titleView.setPadding(pad,pad,pad,pad);
		
		// Requires the host activity to be a DeviceRegistActivity with pendingEntry populated;
		// otherwise this cast or field chain throws.
		String dispString = ((DeviceRegistActivity)getActivity()).pendingEntry.info.deviceInfo.getFriendlyName() + "\n";
		if( ((DeviceRegistActivity)getActivity()).pendingEntry.home ){
			dispString += getString(R.string.play_home);
		}
		else{
			dispString += getString(R.string.play_p2p);
		}
		// Together with the next line this leaves three line breaks before the prompt, e.g.
		// "Name\nHome\n\n\nPrompt".
		dispString += "\n";
		dispString += "\n\n" + getString(R.string.delete_registeddevice);
		titleView.setText(dispString);
		builder.setCustomTitle(titleView);
		builder.setPositiveButton(R.string.delete, new DeleteOkListener(this));
		builder.setNegativeButton(R.string.cancel, new DeleteCancelListener(this));

		return builder.create();
	}
}
