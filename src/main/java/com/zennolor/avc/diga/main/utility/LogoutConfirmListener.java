/*
 * Handles the logout dialog's confirm button: it notifies the dialog's logout listener, if there
 * is one, and then dismisses the dialog.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
  final LogoutDialog dialog;

  LogoutConfirmListener(LogoutDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The listener is optional, and the dialog is dismissed whether or not one is set.
    if (this.dialog.listener != null) {
      this.dialog.listener.onLogoutConfirmed();
    }
    dialog.dismiss();
  }
}
