package com.zennolor.avc.diga.main;

import android.annotation.TargetApi;
import android.media.MediaRouter;

/**
 * {@link MediaRouteCallback}クラスは、ルートの変化を MediaRouteDetector に通知する。
 */
class MediaRouteCallback extends MediaRouter.SimpleCallback {

    final DisplayMonitor.MediaRouteDetector detector;

    MediaRouteCallback(DisplayMonitor.MediaRouteDetector detector) {
        this.detector = detector;
    }

    @Override
    @TargetApi(17)
    public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        if ((type & MediaRouter.ROUTE_TYPE_LIVE_AUDIO) == 0 &&
                (type & MediaRouter.ROUTE_TYPE_LIVE_VIDEO) == 0) {
            return;
        }
        detector.refreshState();
    }

    @Override
    @TargetApi(17)
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
        detector.refreshState();
    }

    @Override
    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        detector.refreshState();
    }

}
