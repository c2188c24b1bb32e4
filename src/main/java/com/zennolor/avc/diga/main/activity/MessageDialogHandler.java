/*
 * Shows a message from the message's obj in an alert for the device registration screen, after
 * dismissing its loading and background dialogs. A non-null alertBuilder marks the alert as
 * already shown, so later messages are ignored until something clears it.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

class MessageDialogHandler extends Handler {
	final DeviceRegistActivity owner;

	MessageDialogHandler(DeviceRegistActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		String message = (String)msg.obj;
		if (owner.alertBuilder == null) {
			owner.loadingDialog.dismiss();
			owner.backgroundDialog.dismiss();
			owner.alertBuilder = new AlertDialog.Builder(owner.activity);
			owner.alertBuilder.setMessage(message);
			owner.alertBuilder.setPositiveButton(owner.getResources().getString(R.string.ok), new ClearDialogListener(this));
			// Tapping outside the dialog does not close it, so the OK button's listener is the way
			// out.
			owner.alertBuilder.show().setCanceledOnTouchOutside(false);
		}
	}
}
