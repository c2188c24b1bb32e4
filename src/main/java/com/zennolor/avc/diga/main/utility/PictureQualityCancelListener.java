/*
 * Handles the picture quality dialog's cancel button.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

/**
 * Cancels the dialog without notifying the owner's listener.
 */
class PictureQualityCancelListener implements DialogInterface.OnClickListener {
    final PictureQualityDialog owner;

    PictureQualityCancelListener(PictureQualityDialog dialog) {
        owner = dialog;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
