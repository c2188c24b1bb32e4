/*
 * Consumes every key event sent to a dialog, Back included, so no key press reaches the dialog's
 * default handling.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockingListener implements DialogInterface.OnKeyListener {
  final LoadingDialog outer;

  KeyBlockingListener(LoadingDialog outer) {
    this.outer = outer;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return true;
  }
}
