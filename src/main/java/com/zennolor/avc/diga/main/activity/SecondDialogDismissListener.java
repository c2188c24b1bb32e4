package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class SecondDialogDismissListener implements DialogInterface.OnClickListener {
final LoginMessageHandler owner;

SecondDialogDismissListener(LoginMessageHandler owner) {
  this.owner = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
    // Any button drops the messageAlertBuilder reference; the dialog and button are ignored.
    owner.activity.messageAlertBuilder = null;
}
}
