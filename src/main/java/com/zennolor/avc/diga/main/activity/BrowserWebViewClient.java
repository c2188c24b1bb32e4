/*
 * Links the browser activity's WebView to the portal's native bridge. It registers itself as a
 * JavaScript interface, asks for the bridge script after each page load, and moves messages from
 * the page onto the UI thread.
 */
package com.zennolor.avc.diga.main.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennolor.avc.diga.main.utility.ProgressBarWebViewClient;

/**
 * The portal's client: besides the progress bar it hands the page the address of moj/mojIf.js
 * once a page has loaded, and it is the object behind window.mojIfNative, through which mojIf.js
 * sends each bridge call as one JSON message.
 */
class BrowserWebViewClient extends ProgressBarWebViewClient {

    MOJBrowserActivity owner;

    BrowserWebViewClient(MOJBrowserActivity a) {
        // owner.webView must already exist when this client is constructed.
        owner = a;
        // Set before the first page loads, so every page of the portal sees window.mojIfNative.
        owner.webView.addJavascriptInterface(this, "mojIfNative");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished load, so each new page receives the script address again.
        owner.loadScriptUrl("mojIf");
    }

    /**
     * Called by mojIf.js on the WebView's bridge thread; the message is handled on the UI thread.
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages that arrive after the WebView was released are dropped instead of
                // handled.
                if (!owner.webViewReleased) {
                    owner.handleScriptMessage(message);
                }
            }
        });
    }
}
