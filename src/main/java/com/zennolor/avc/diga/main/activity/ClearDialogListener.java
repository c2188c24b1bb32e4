/*
 * Dialog button listener that resets the pending alert of the handler's owner whichever button is
 * pressed, since which is never read.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {
	final MessageDialogHandler owner;

	ClearDialogListener(MessageDialogHandler owner) {
		this.owner = owner;
	}

	/**
	 * Clearing alertBuilder lets MessageDialogHandler show the next message.
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.alertBuilder = null;
	}
}
