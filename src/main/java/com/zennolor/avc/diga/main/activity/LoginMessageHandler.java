package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * Shows one message (a String in msg.obj) at a time. While alertBuilder3 is set, new messages are
 * dropped; the button listeners clear it. The different-account message offers to log out all
 * devices (OK) or to keep them (Cancel).
 */
class LoginMessageHandler extends Handler {
	final LoginActivity activity;

	LoginMessageHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String message = (String)msg.obj;
		if (activity.alertBuilder3 == null) {
			activity.alertBuilder3 = new AlertDialog.Builder(activity);
			activity.alertBuilder3.setMessage(message);
			// Only a button may close it, since only the buttons clear alertBuilder3.
			activity.alertBuilder3.setCancelable(false);
			if (message.equals(activity.getResources().getString(R.string.different_account_message))) {
				activity.alertBuilder3.setPositiveButton(activity.getResources().getString(R.string.ok), new LogoutClickListener(this));
				activity.alertBuilder3.setNegativeButton(activity.getResources().getString(R.string.cancel), new SecondDialogDismissListener(this));
			} else {
				activity.alertBuilder3.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogDismissListener(this));
			}
			activity.alertBuilder3.show();
		}
	}
}
