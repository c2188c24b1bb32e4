/*
 * Sends every link clicked in the page to an outside view intent.
 */
package com.zennolor.avc.diga.main.utility;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For the WebViews that show error and result HTML: a link in that HTML opens outside the app.
 */
public class WebViewClientImpl extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.getContext().startActivity(Utils.createViewIntent(url));
        // Returning true tells the WebView not to load the URL itself, so the page stays as it is.
        return true;
    }
}
