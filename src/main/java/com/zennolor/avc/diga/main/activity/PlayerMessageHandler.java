/*
 * Handles the initDtcp result carried in arg1: -24 sends message 1 to errorHandler, and any other
 * value marks initialisation done and calls postInitDtcp(true, null).
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class PlayerMessageHandler extends Handler {
    final BaseConnectActivity owner;

    PlayerMessageHandler(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.arg1 == -24) {
            owner.errorHandler.sendEmptyMessage(1);
        } else {
            owner.initState = BaseConnectActivity.InitState.INITIALIZED;
            owner.postInitDtcp(true, null);
        }
    }
}
