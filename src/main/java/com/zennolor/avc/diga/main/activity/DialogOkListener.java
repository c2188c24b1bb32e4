/*
 * Dialog OK handler that reaches through ErrorListDialogHandler to its owner. It clears the
 * owner's alertDialog, then asks playerCallback to close if one is set.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {

    final ErrorListDialogHandler owner;

    DialogOkListener(ErrorListDialogHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.owner.alertDialog = null;
        if (owner.owner.playerCallback != null) {
            owner.owner.playerCallback.onCloseRequested();
        }
    }
}
