/*
 * OK handler for MobileErrorDialogFragment: calls onMobileErrorOk on the owner's listener if one
 * is set, else does nothing.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class MobileErrorOkListener implements DialogInterface.OnClickListener {
	final MobileErrorDialogFragment owner;

	MobileErrorOkListener(MobileErrorDialogFragment dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.mobileErrorListener != null) {
			owner.mobileErrorListener.onMobileErrorOk();
		}
	}
}
