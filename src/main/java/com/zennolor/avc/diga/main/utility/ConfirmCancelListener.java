/*
 * Cancel handler for ConfirmDialogFragment that cancels the dialog without calling the confirm
 * listener.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment owner;

	ConfirmCancelListener(ConfirmDialogFragment dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
