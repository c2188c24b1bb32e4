/*
 * Confirms the stored JsResult whenever the dialog reports a button click, so the JavaScript
 * dialog call waiting in the WebView resumes as confirmed.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener {
  final MOJWebView.FullScreenChromeClient listener;

  final JsResult result;

  JsAlertClickListener(MOJWebView.FullScreenChromeClient listener, JsResult result) {
    this.listener = listener;
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The button index is ignored.
    result.confirm();
  }
}
