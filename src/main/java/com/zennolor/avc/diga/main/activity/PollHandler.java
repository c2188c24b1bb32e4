/*
 * Calls applyUiFlagsOnResume and schedules the next message 20 ms later, so once started the loop
 * never stops by itself.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class PollHandler extends Handler {
    final MediaPlayerFragment owner;

    PollHandler(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.applyUiFlagsOnResume();
        sendEmptyMessageDelayed(1, 20);
    }
}
