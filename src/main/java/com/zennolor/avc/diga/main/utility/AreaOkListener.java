/*
 * Positive-button handler for AreaSelectDialogFragment: passes the owner's tag and dialog to its
 * AreaSelectListener with id -1 (DialogInterface.BUTTON_POSITIVE); without a bound listener the
 * click does nothing.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class AreaOkListener implements DialogInterface.OnClickListener {

    final AreaSelectDialogFragment owner;

    AreaOkListener(AreaSelectDialogFragment dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.areaListener != null) {
            owner.areaListener.onAreaResult(owner.getTag(), owner.alertDialog, -1);
        }
    }

}
