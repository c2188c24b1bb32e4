/*
 * Forwards MediaRouter route events to MediaRouteDetector.refreshState, so changes are reported
 * without waiting for the next poll. Selection events are filtered by route type, while removal
 * and presentation display changes always trigger a refresh.
 */
package com.zennolor.avc.diga.main;

import android.annotation.TargetApi;
import android.media.MediaRouter;
import android.os.Build;

/**
 * {@link MediaRouteCallback}クラスは、ルートの変化を MediaRouteDetector に通知する。
 */
class MediaRouteCallback extends MediaRouter.SimpleCallback {

    final DisplayMonitor.MediaRouteDetector detector;

    MediaRouteCallback(DisplayMonitor.MediaRouteDetector detector) {
        this.detector = detector;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        // Only selections whose type bitmask includes live audio or live video trigger a refresh.
        if ((type & MediaRouter.ROUTE_TYPE_LIVE_AUDIO) == 0 &&
                (type & MediaRouter.ROUTE_TYPE_LIVE_VIDEO) == 0) {
            return;
        }
        detector.refreshState();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
        detector.refreshState();
    }

    @Override
    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        detector.refreshState();
    }

}
