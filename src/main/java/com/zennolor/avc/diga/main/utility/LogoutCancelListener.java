/*
 * Closes the logout dialog when the user picks its cancel button, without calling the logout
 * listener.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
  final LogoutDialog dialog;

  LogoutCancelListener(LogoutDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // cancel rather than dismiss, so the dialog's cancel callbacks also run.
    dialog.cancel();
  }
}
