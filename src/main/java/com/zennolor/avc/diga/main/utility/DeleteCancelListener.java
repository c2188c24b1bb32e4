/*
 * Cancel handler for DeleteDeviceDialogFragment that cancels the dialog and never notifies the
 * delete listener.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteDeviceDialogFragment owner;

	DeleteCancelListener(DeleteDeviceDialogFragment dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
