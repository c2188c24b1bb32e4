/*
 * Treats each message's obj as a URL string and starts a new SearchTask for it, which reports back
 * through the owner's resultListener; obj must be a String or null.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.bridge.SearchTask;

class UrlLoadHandler extends Handler {

    MOJBrowserActivity owner;

    UrlLoadHandler(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void handleMessage(Message msg) {
        String url = (String) msg.obj;
        new SearchTask(owner.getApplicationContext(), url, null, null, owner.resultListener).execute();
    }
}
