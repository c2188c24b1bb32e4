/*
 * Handles the negative button of a JavaScript confirm dialog by cancelling its JsResult, so the
 * page's confirm() call stops waiting and returns false.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.webkit.JsResult;

class CancelJsResultListener implements DialogInterface.OnClickListener {
    final MOJWebView.FullScreenChromeClient client;
    final JsResult result;

    CancelJsResultListener(MOJWebView.FullScreenChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
