/*
 * Starts network checks one at a time on a NetworkCheckThread and keeps the outcome in package
 * fields that CheckResultHandler writes: whether the device is connected, until when, and whether
 * a check is running. Starting a new check first cancels and joins any previous thread. Results
 * reach the caller's Handler by way of the internal handler.
 */
package com.zennolor.avc.diga.main.netcheck;

import android.content.Context;
import android.os.Handler;

/**
 * ネットワーク接続診断を管理するクラス.
 */
public class NetworkCheckManager {
    /**
     * Set by a successful check to a wall-clock time in milliseconds, three hours ahead.
     */
    long expiryTime = 0;

    boolean connected = false;
    boolean checking = false;
    Handler callback = null;

    private NetworkCheckThread thread = null;

    private Context context = null;
    /**
     * Built with Handler's no-argument constructor, so the thread that creates this manager must
     * have a Looper, and results are handled on that thread.
     */
    private Handler internalHandler = new CheckResultHandler(this);

    public NetworkCheckManager(Context context) {
        this.context = context;
    }

    /**
     * Blocks until the old run ends; its result message, if still queued, is then dropped, so the
     * next run's callback hears only that run.
     */
    private void stopThread() {
        if (thread == null) {
            return;
        }

        thread.cancel();
        try {
            // An interrupt while waiting is swallowed and the cleanup continues anyway.
            thread.join();
        } catch (InterruptedException e) {
        }
        internalHandler.removeCallbacksAndMessages(null);
        thread = null;
        checking = false;
    }

    private void startThread(int networkMode) {
        if (thread != null) {
            stopThread();
        }
        thread = new NetworkCheckThread(context, internalHandler, networkMode);
        thread.start();

        checking = true;
    }

    public void startCheck(Handler callback, int networkMode) {
        this.callback = callback;
        startThread(networkMode);
    }

}
