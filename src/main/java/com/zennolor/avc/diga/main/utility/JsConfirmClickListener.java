/*
 * Confirms the stored JsResult on any dialog button click, letting the JavaScript call waiting in
 * the WebView resume with a confirmed result.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
  final MOJWebView.FullScreenChromeClient listener;

  final JsResult result;

  JsConfirmClickListener(MOJWebView.FullScreenChromeClient listener, JsResult result) {
    this.listener = listener;
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    result.confirm();
  }
}
