/*
 * Runnable that writes "DLNA Error" plus the given message to DebugLog under
 * MediaPlayerFragment.TAG, using the activity reached through the listener's owner.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.util.DebugLog;

class DlnaErrorLogTask implements Runnable {
    final PlayerErrorListener listener;
    final String message;

    DlnaErrorLogTask(PlayerErrorListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        DebugLog.logWithContext(listener.owner.activity, MediaPlayerFragment.TAG, "DLNA Error " + message);
    }
}
