package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final DialogMessageHandler handler;

    RetryClickListener(DialogMessageHandler dialogMessageHandler) {
        handler = dialogMessageHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Clearing messageAlertBuilder lets DialogMessageHandler show the next message. The user then
        // returns to login selection.
        handler.activity.messageAlertBuilder = null;
        handler.activity.goToLoginSelect();
    }
}
