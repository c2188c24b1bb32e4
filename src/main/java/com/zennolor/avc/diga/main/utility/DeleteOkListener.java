/*
 * Delete handler for DeleteDeviceDialogFragment: calls onDelete on the owner's listener if one is
 * set, else does nothing.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class DeleteOkListener implements DialogInterface.OnClickListener {
	final DeleteDeviceDialogFragment owner;

	DeleteOkListener(DeleteDeviceDialogFragment dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.deleteListener != null) {
			owner.deleteListener.onDelete();
		}
	}
}
