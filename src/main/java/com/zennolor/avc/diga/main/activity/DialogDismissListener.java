package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
final LoginMessageHandler owner;

DialogDismissListener(LoginMessageHandler owner) {
  this.owner = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
    // Any button drops the messageAlertBuilder reference; which button was pressed is not checked.
    owner.activity.messageAlertBuilder = null;
}
}
