package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DialogMessageHandler handler;

    DismissClickListener(DialogMessageHandler dialogMessageHandler) {
        handler = dialogMessageHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only clears messageAlertBuilder so the handler can show a later message.
        handler.activity.messageAlertBuilder = null;
    }
}
