/*
 * Builds an alert dialog saying that a device's pairing limit has expired, using the device name
 * from the hosting DeviceRegistActivity's pending entry. The OK and delete buttons report to a
 * DialogButtonListener through PositiveClickListener and NegativeClickListener, which read the
 * listener field that is set here.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennolor.avc.diga.main.activity.DeviceRegistActivity;
import com.zennolor.avc.diga.wwmoj.R;

public class ExpiredPairingDialogFragment extends DialogFragment {
    DialogButtonListener listener = null;

    public interface DialogButtonListener {
        void onDialogButton(DialogInterface dialog, int which);
    }

    public ExpiredPairingDialogFragment() { }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The host activity takes priority over the target fragment; if neither implements the
        // interface, listener stays null and the buttons only close the dialog.
        if (getActivity() instanceof DialogButtonListener) {
            listener = (DialogButtonListener)getActivity();
        } else if (getTargetFragment() instanceof DialogButtonListener) {
            listener = (DialogButtonListener)getTargetFragment();
        }

        TextView title = new TextView(getActivity());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        title.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
        title.setPadding(padding, padding, padding, padding);

        // This cast requires the host activity to be a DeviceRegistActivity with a pending entry,
        // even when the listener came from a target fragment.
        String dialogTitle = ((DeviceRegistActivity)getActivity()).pendingEntry.info.deviceInfo.getFriendlyName() + "\n";
        dialogTitle += getString(R.string.pairing_limit_device) + "\n\n";
        dialogTitle += getString(R.string.expired_pairing_limit);
        title.setText(dialogTitle);

        builder.setCustomTitle(title);
        builder.setPositiveButton(R.string.ok, new PositiveClickListener(this));
        builder.setNegativeButton(R.string.delete, new NegativeClickListener(this));

        return builder.create();
    }
}
