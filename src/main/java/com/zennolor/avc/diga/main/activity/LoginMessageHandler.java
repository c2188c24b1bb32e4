/*
 * Shows text messages on LoginActivity in a non-cancelable alert, one at a time, with
 * activity.messageAlertBuilder acting as the busy flag. The button set depends on the text, so the
 * sender controls which listeners the alert gets.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * Shows one message (a String in msg.obj) at a time. While messageAlertBuilder is set, new messages are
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
		// The cast runs before the busy check, so a non-String obj throws ClassCastException even
		// while an alert is already up.
		String message = (String)msg.obj;
		if (activity.messageAlertBuilder == null) {
			activity.messageAlertBuilder = new AlertDialog.Builder(activity);
			activity.messageAlertBuilder.setMessage(message);
			// Only a button may close it, since only the buttons clear messageAlertBuilder.
			activity.messageAlertBuilder.setCancelable(false);
			// The comparison is against the localized resource text, so only a sender that posts
			// exactly that string gets the two-button form.
			if (message.equals(activity.getResources().getString(R.string.different_account_message))) {
				activity.messageAlertBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new LogoutClickListener(this));
				activity.messageAlertBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new SecondDialogDismissListener(this));
			} else {
				activity.messageAlertBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogDismissListener(this));
			}
			activity.messageAlertBuilder.show();
		}
	}
}
