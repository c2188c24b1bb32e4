/*
 * Calls dlnaManager.initDtcp and hands its int result, as arg1 of a fresh Message, to the
 * activity's handler.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Message;

class PositionTask implements Runnable {
    final BaseConnectActivity owner;

    PositionTask(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int pos = owner.dlnaManager.initDtcp();
        Message m = Message.obtain();
        m.arg1 = pos;
        owner.handler.sendMessage(m);
    }
}
