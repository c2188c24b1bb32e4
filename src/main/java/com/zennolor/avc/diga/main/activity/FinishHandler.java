/*
 * Finishes the owner activity on every message it receives, whatever the message's what code.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class FinishHandler extends Handler {

    BaseConnectActivity owner;

    FinishHandler(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.finish();
    }
}
