/*
 * A Runnable that can be posted from any thread and moves to the activity's UI thread to run
 * WebViewShowRunnable, which reaches the browser activity through this object's owner field.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.Activity;

class BrowserUiRunnable implements Runnable {

    MOJBrowserActivity owner;
    Activity activity;

    BrowserUiRunnable(MOJBrowserActivity a, Activity ac) {
        owner = a;
        activity = ac;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new WebViewShowRunnable(this));
    }
}
