/*
 * Drives MediaRouteDetector's polling on the Looper of the thread that created it. Each delivered
 * message refreshes the state and, unless stopped is set, queues another after pollIntervalMs, so
 * stopping takes effect at the next delivery.
 */
package com.zennolor.avc.diga.main;

import android.os.Handler;
import android.os.Message;

/**
 * {@link MediaRoutePollHandler}クラスは、MediaRouteDetector の状態を定期的に更新する。
 */
class MediaRoutePollHandler extends Handler{

    final DisplayMonitor.MediaRouteDetector detector;

    MediaRoutePollHandler(DisplayMonitor.MediaRouteDetector detector) {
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
