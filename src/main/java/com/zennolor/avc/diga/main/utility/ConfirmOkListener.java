/*
 * OK handler for ConfirmDialogFragment: calls onConfirm on the owner's listener if one is set,
 * then cancels the dialog either way.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment owner;
	   
	ConfirmOkListener(ConfirmDialogFragment dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.confirmListener != null) {
			owner.confirmListener.onConfirm();
		}
		dialog.cancel();
	}
}
