/*
 * Reports to one listener whether an external display is attached, using one of two inner
 * detectors chosen by API level in initialize. From API 17, MediaRouteDetector combines
 * MediaRouter callbacks, a one-second poll through MediaRoutePollHandler and the HDMI_PLUGGED
 * broadcast. Below that, HdmiDetector relies on the broadcast plus polling through
 * HdmiPollHandler. Every poll or callback calls refreshState, which sends true on each call while
 * a display is attached and false once when it detaches. Call initialize, then startMonitoring and
 * stopMonitoring. The detectors read the outer listener and enabled fields directly, so
 * setListener takes effect on the next notification.
 */
package com.zennolor.avc.diga.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

/**
 * HDMI・外部ディスプレイの接続状態を監視し、リスナーへ通知するクラス。
 */
public class DisplayMonitor {

    public interface DisplayStateListener {
        void onStateChanged(boolean enabled);
    }

    private Activity activity;
    private HdmiDetector hdmiDetector = null;
    private MediaRouteDetector mediaRouteDetector = null;
    /**
     * Gates both detectors: while false, refreshState always reports false.
     */
    private boolean enabled = true;
    private AudioManager audioManager;
    private DisplayStateListener listener = null;

    public DisplayMonitor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before startMonitoring. Otherwise both detectors are null, and start and stop
     * return false.
     */
    public void initialize(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            mediaRouteDetector = new MediaRouteDetector();
        }else{
            hdmiDetector = new HdmiDetector();
        }
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setListener(DisplayStateListener listener){
        this.listener = listener;
    }

    // 監視を開始する
    public boolean startMonitoring(){
        // Only one detector is ever created, so exactly one branch applies after initialize.
        if (mediaRouteDetector != null) {
            return mediaRouteDetector.start();
        }
        if (hdmiDetector != null) {
            return hdmiDetector.start();
        }
        return false;
    }

    // 監視を停止する
    public boolean stopMonitoring(){
        if (mediaRouteDetector != null) {
            return mediaRouteDetector.stop();
        }
        if (hdmiDetector != null) {
            return hdmiDetector.stop();
        }
        return false;
    }

    class HdmiDetector {
        /**
         * Delay in milliseconds between polls, read by HdmiPollHandler.
         */
        int pollIntervalMs = 1000;
        /**
         * Checked by HdmiPollHandler on every message. true ends the poll chain.
         */
        boolean stopped = true;

        private boolean hdmiPlugged = false;
        private Handler pollHandler = null;
        private HdmiReceiver receiver = null;
        /**
         * Last value sent, so false is reported only on the transition away from true.
         */
        boolean lastState = false;

        private HdmiDetector() {}

        private void notifyListener(boolean state){
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

        /**
         * Returns true whenever it notified. For example, with lastState false, plugging in
         * notifies true, and each later poll while plugged notifies true again. Unplugging then
         * notifies false once, and after that polls return false without notifying.
         */
        final boolean refreshState(){
            boolean state = enabled && hdmiPlugged;
            if(state || state != lastState){
                notifyListener(state);
                lastState = state;
                return true;
            }
            return false;
        }

        private void startPolling(){
            // The handler binds to the calling thread's Looper, so start must be called on a
            // thread that has one, such as the main thread.
            pollHandler = new HdmiPollHandler(this);
            stopped = false;
            // Message 1 is delivered at once, and each delivery schedules the next.
            pollHandler.sendEmptyMessage(1);
        }

        private void stopPolling(){
            stopped = true;
            // A message already queued still arrives, but the handler sees stopped and does not
            // reschedule.
            pollHandler = null;
        }

        public boolean start(){
            startPolling();
            receiver = new HdmiReceiver();
            if (receiver == null) {
                return true;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
            // The receiver stays registered until stop unregisters it.
            activity.registerReceiver(receiver, intentFilter);
            return true;
        }

        public boolean stop(){
            stopPolling();
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
            // lastState is not reset, so if it was true, the first poll after the next start sends
            // false.
            hdmiPlugged = false;
            return true;
        }

        private class HdmiReceiver extends BroadcastReceiver {
            private String hdmiAction = "android.intent.action.HDMI_PLUGGED";

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(hdmiAction)){
                    // A missing extra counts as unplugged.
                    if(intent.getBooleanExtra("state", false)){
                        hdmiPlugged = true;
                    }else{
                        hdmiPlugged = false;
                    }
                }
            }
        }
    }

    class MediaRouteDetector {
        private MediaRouter mediaRouter = null;

        int pollIntervalMs = 1000;
        boolean stopped = true;

        private boolean connected = false;
        private Handler pollHandler = null;
        private HdmiReceiver receiver = null;
        private boolean lastState = false;

        /**
         * Added for live video and live audio routes in start and removed in stop.
         */
        private final MediaRouter.SimpleCallback routeCallback = new MediaRouteCallback(this);

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public MediaRouteDetector() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Stays null if the service is unavailable. In that case refreshState treats the
                // display as attached and start registers nothing.
                mediaRouter = (MediaRouter) activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            }
        }

        private void notifyListener(boolean state) {
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        final boolean refreshState() {
            boolean state;
            if (!enabled) {
                state = false;
            } else if (mediaRouter == null) {
                state = true;
            } else {
                state = false;
                int i = 0;
                while (i < mediaRouter.getRouteCount()) {
                    MediaRouter.RouteInfo routeInfo = mediaRouter.getRouteAt(i);
                    // プレゼンテーション用ディスプレイを持つルートがあれば接続中
                    if (routeInfo != null && !isDisplayMissing(routeInfo.getPresentationDisplay())) {
                        state = true;
                        break;
                    }
                    // A route without a display still yields true when HDMI_PLUGGED last reported
                    // plugged in.
                    if (connected) {
                        state = true;
                    }
                    i++;
                }
            }
            if (state || state != lastState) {
                notifyListener(state);
                lastState = state;
                return true;
            }
            return false;
        }

        private void startPolling(){
            pollHandler = new MediaRoutePollHandler(this);
            stopped = false;
            pollHandler.sendEmptyMessage(1);
        }

        private void stopPolling(){
            stopped = true;
            pollHandler = null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public boolean start(){
            if (mediaRouter == null) {
                // Without a MediaRouter nothing is registered or polled, so the listener hears
                // nothing from this detector.
                return true;
            }
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routeCallback);

            // Polling runs alongside the callbacks, so state is refreshed at least once per
            // pollIntervalMs even without route events.
            startPolling();

            receiver = new HdmiReceiver();
            if (receiver == null) {
                return true;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
            activity.registerReceiver(receiver, intentFilter);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public boolean isDisplayMissing(Display display){
            return display == null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public boolean stop(){
            if (mediaRouter != null) {
                mediaRouter.removeCallback(routeCallback);
            }
            stopPolling();

            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
            // lastState is kept across stop and start.
            connected = false;
            return true;
        }

        private class HdmiReceiver extends BroadcastReceiver {
            private String hdmiAction = "android.intent.action.HDMI_PLUGGED";

            @Override
            public void onReceive(Context context, Intent intent){
                if(intent.getAction().equals(hdmiAction)){
                    if(intent.getBooleanExtra("state", false)){
                        connected = true;
                    }else{
                        connected = false;
                    }
                }
            }
        }
    }
}
