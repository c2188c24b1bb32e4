/*
 * Submits the queue's head reporter on each message, with a callback that continues the chain; it
 * runs on the looper of the thread that built the queue.
 */
package com.zennolor.avc.diga.main.player;

import android.os.Handler;
import android.os.Message;

class PlayLogHandler extends Handler {
    final PlayLogQueue queue;

    PlayLogHandler(PlayLogQueue playLogQueue) {
        queue = playLogQueue;
    }

    @Override
    public void handleMessage(Message message) {
        if (queue.reporters.size() > 0) {
            queue.reporters.get(0).submit(new PlayLogCallback(this));
        }
    }
}
