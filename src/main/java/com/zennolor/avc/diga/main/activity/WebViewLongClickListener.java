/*
 * Long-click handler that resizes the given WebView to wrap its content and consumes the event.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

class WebViewLongClickListener implements View.OnLongClickListener {

    final ErrorListDialogHandler owner;

    final WebView webView;

    WebViewLongClickListener(ErrorListDialogHandler owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        // New wrap-content params replace the WebView's current layout params in both directions.
        LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(wvlp);
        // Returning true marks the long click as handled, so no further long-click handling runs
        // for the view.
        return true;
    }

}
