/*
 * Any button on the unsupported-device alert sends an empty message 1 to the owning activity's
 * errorHandler, reached through the handler that built the alert.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {

    UnsupportedDeviceHandler owner;

    RetryDialogClickListener(UnsupportedDeviceHandler a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.errorHandler.sendEmptyMessage(1);
    }
}
