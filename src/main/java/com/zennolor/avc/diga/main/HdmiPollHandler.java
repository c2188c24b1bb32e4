/*
 * Drives HdmiDetector's polling: each message refreshes its state and, while the detector is not
 * stopped, queues the next message after pollIntervalMs.
 */
package com.zennolor.avc.diga.main;

import android.os.Handler;
import android.os.Message;

/**
 * HdmiDetector の状態を定期的に更新するハンドラ。
 */
class HdmiPollHandler extends Handler{

    final DisplayMonitor.HdmiDetector detector;

    HdmiPollHandler(DisplayMonitor.HdmiDetector detector) {
        this.detector = detector;
    }

    @Override
    public void handleMessage(Message msg) {
        if(!detector.stopped){
            detector.refreshState();
            sendEmptyMessageDelayed(1,detector.pollIntervalMs);
        }
    }
}
