/*
 * Turns requests from the page side, each a JsonParams whose "_methodName" picks the handler, into
 * calls on the host through Callback or on the application's playback controller, and answers with
 * HashMap replies holding "_outputFunc", "result" and a ten-digit "reason" code. dispatch routes
 * each request by name, and a handler either returns its reply at once or returns null when the
 * answer comes later. Several of the later answers depend on reply targets kept in fields:
 * watchStatus, startPlayer, appExit, reload, setting and EULA requests store them, and the
 * matching build methods read them afterwards. Renderer requests pass a listener or reply handler
 * to the playback controller, and the listeners in this class answer through callback.reply.
 */
package com.zennolor.avc.diga.main.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.dlna.PlaybackController.RendererState;
import com.zennolor.avc.diga.main.dlna.PlaybackController.ResultCallback;
import com.zennolor.avc.diga.main.dlna.PlaybackController.StatusCallback;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandHandler {

    /**
     * Playback request data that createContentParams copies out of the request arguments. clone
     * gives the copy its own AdInfo, so changing the copy's ad fields leaves the original's ad
     * untouched. The String fields are shared, which is harmless because they are immutable. clone
     * returns null if copying fails, so callers must check for null.
     */
    public class ContentParams implements Cloneable {
        public String contentSourceType;
        /**
         * True only when the "encription" argument is exactly "on". A missing argument or any
         * other value gives false.
         */
        public boolean encrypted;
        public String title;
        /**
         * Holds "1" when the request had no "contentCapability" argument.
         */
        public String contentCapability;
        public String serviceName;
        public String deviceId16;
        public String contentMngType;
        public String updateResumeInterval;
        public String memId;
        public String requestId;
        /**
         * Null unless the request carried an "advertisement" argument that parsed as a JSON
         * object.
         */
        public AdInfo ad;
        public String diskId;
        public String contentId;
        public String duration;
        public String resumePoint;
        public String date;
        public String networkId;
        public String tsId;
        public String serviceId;
        public String input;
        public String physicalCh;

        @Override
        public ContentParams clone() {
            try {
                // super.clone copies every field shallowly, so the shared ad reference is replaced
                // on the next lines.
                ContentParams clone = (ContentParams) super.clone();
                if (ad != null) {
                    clone.ad = ad.clone();
                }
                return clone;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Advertisement details read from the "advertisement" JSON object. Any key missing from that
     * object leaves its field null. A shallow clone is enough here because every field is a
     * String.
     */
    public class AdInfo implements Cloneable {
        public String trackingId;
        public String contentUrl;
        public String title;
        public String duration;
        public String skipPoint;
        
        @Override
        public AdInfo clone() {
            try {
                AdInfo clone= (AdInfo)super.clone();
                return clone;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Values read from the "drag" JSON argument by parseDragParams. All of them, ctrlType
     * included, are kept as strings.
     */
    public class DragParams {
        public String ctrlType;
        public String iconUrl;
        public String callbackFunction;
    }

    /**
     * Host that receives the screen actions and the delayed replies. The listeners below answer
     * through its reply method.
     */
    Callback callback = null;

    /**
     * Reply target from the last appExit request. buildAppExitSuccess and buildAppExitError read
     * it and never clear it.
     */
    private String appExitFunc = null;
    /**
     * statusFunc, status and statusDeviceId describe one pending watchStatus request.
     * buildStatusResult reads all three and clears them together.
     */
    private String statusFunc = null;
    private String status = null;
    private String statusDeviceId = null;
    /**
     * Reply target from the last reloadWithNewOnetimekey request, read by buildReloadError.
     */
    private String reloadFunc = null;
    /**
     * While playerFunc is non-null a player request is pending, and startPlayer refuses new ones.
     * finishPlayer uses playerArgs for "advertisement" and "outputObject", then clears both
     * fields.
     */
    private String playerFunc = null;
    private JsonParams playerArgs = null;
    /**
     * Holds the "screenType" argument of the last setting request. buildSettingScreenResult puts
     * this value into the reply as "_outputFunc".
     */
    private String settingScreenType = null;
    /**
     * Holds the "screenType" argument of the last EULA request. buildEulaResult uses it as the
     * reply's "_outputFunc".
     */
    private String eulaScreenType = null;
    /**
     * The last "url" argument given to openWebBrowserApp. It becomes null when that request had
     * none, and it is read through getWebUrl.
     */
    private String webUrl = null;
    /**
     * The last screenType given to showScreen, including null, read through getScreenType.
     */
    private String screenType = null;

    /**
     * Used for the package lookup in getAppVersion and cast to MOJApplication to reach the
     * renderer, the device list and the playback controller.
     */
    private Context context;
    /**
     * Used only as the first argument to startTransfer in startRenderer.
     */
    private Activity activity;

    public CommandHandler(Context context, Activity activity, Callback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Accepts only the four exact, case-sensitive strings below. Null or any other value gives
     * false, and watchStatus then rejects the request at once.
     */
    private static boolean isConnectionStatus(String status) {
        if (status == null) {
            return false;
        }
        if (status.equals("connected_home") || status.equals("connecting_p2p")
                || status.equals("connected_inet") || status.equals("disconnect")) {
            return true;
        }
        return false;
    }

    // Util methods

    public boolean isOpenWebBrowser(JsonParams args) {
        // The literal is the receiver of equals, so a missing method name gives false here instead
        // of throwing.
        String methodName = args.getString("_methodName");
        if ("openWebBrowserApp".equals(methodName)) {
            return true;
        }
        return false;
    }

    public boolean isShowScreen(JsonParams args) {
        if ("showScreen".equals(args.getString("_methodName"))) {
            return true;
        }
        return false;
    }

    public boolean isLogout(JsonParams args) {
        // True only for the exact string "1". Values such as "true" or "01" give false, and
        // handleAppExit then replies at once.
        String logout = args.getString("logout");
        if ("1".equals(logout)) {
            return true;
        }
        return false;
    }

    public boolean isAppExit(JsonParams args) {
        String methodName = args.getString("_methodName");
        if ("appExit".equals(methodName)) {
            return true;
        }
        return false;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    // Dispatch

    public HashMap<String, Object> dispatch(JsonParams args) {
        // "_methodName" must be present, because toString() is called on it before any comparison.
        // A name matching none of the branches leaves ret null, so dispatch returns null for it.
        String methodName = args.getString("_methodName").toString();
        HashMap<String, Object> ret = null;
        // "appInit" is answered by getAppVersion.
        if ("appInit".equals(methodName)) {
            ret = getAppVersion(args);
        } else if ("appExit".equals(methodName)) {
            ret = handleAppExit(args);
        } else if ("reloadWithNewOnetimekey".equals(methodName)) {
            ret = reloadWithNewOnetimekey(args);
        } else if ("getStatus".equals(methodName)) {
            ret = getStatus(args);
        } else if ("watchStatus".equals(methodName)) {
            ret = watchStatus(args);
        } else if ("startPlayer".equals(methodName)) {
            ret = startPlayer(args);
        } else if ("startDrag".equals(methodName)) {
            ret = startDrag(args);
        } else if ("startSetting".equals(methodName)) {
            ret = startSetting(args);
        } else if ("openWebBrowserApp".equals(methodName)) {
            ret = openWebBrowserApp(args);
        } else if ("getThumbnailUrl".equals(methodName)) {
            ret = getThumbnailUrl(args);
        } else if ("cancelGetThumbnailUrl".equals(methodName)) {
            // "cancelGetThumbnailUrl" maps to cancelThumbnailUrl. EULA display has no name of its
            // own here and is reached through showScreen.
            ret = cancelThumbnailUrl(args);
        } else if ("showScreen".equals(methodName)) {
            ret = showScreen(args);
        } else if ("watchKeyEvent".equals(methodName)) {
            ret = watchKeyEvent(args);
        } else if ("cancelWatchKeyEvent".equals(methodName)) {
            ret = cancelWatchKeyEvent(args);
        } else if ("getRendererDevice".equals(methodName)) {
            ret = getRendererDevice(args);
        } else if ("startRenderer".equals(methodName)) {
            ret = startRenderer(args);
        } else if ("playRenderer".equals(methodName)) {
            ret = playRenderer(args);
        } else if ("pauseRenderer".equals(methodName)) {
            ret = pauseRenderer(args);
        } else if ("stopRenderer".equals(methodName)) {
            ret = stopRenderer(args);
        } else if ("seekRenderer".equals(methodName)) {
            ret = seekRenderer(args);
        } else if ("setRendererVolume".equals(methodName)) {
            ret = setRendererVolume(args);
        } else if ("setRendererMute".equals(methodName)) {
            ret = setRendererMute(args);
        } else if ("getRendererInfo".equals(methodName)) {
            ret = getRendererInfo(args);
        } else if ("skipRenderer".equals(methodName)) {
            ret = skipRenderer(args);
        } else if ("finishRenderer".equals(methodName)) {
            ret = finishRenderer(args);
        } else if ("getDeviceInfo".equals(methodName)) {
            ret = getDeviceInfo(args);
        }
        return ret;
    }

    // Result builders

    public HashMap<String, Object> buildKeyTypeError(int keyType, JsonParams args) {
        // Error reply for a key-type request. Its fixed reason is the same code buildResult gives
        // for result 1.
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "error");
        ret.put("reason", "3000000006");
        ret.put("keyType", keyType);
        return ret;
    }

    /**
     * The keyCode parameter is stored under the "keyType" key.
     */
    public HashMap<String, Object> buildKeyTypeSuccess(int keyCode, JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        ret.put("keyType", keyCode);
        return ret;
    }

    /**
     * Carries no "_outputFunc", so a caller that needs a reply target must add one.
     */
    public HashMap<String, Object> buildSuccess() {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    /**
     * result must not be null, because equals is called on it. "status" is included only on
     * success. With deviceId null, the request's own "deviceId16" is echoed back. For example,
     * ("error", "connected_home", r, args, null) gives no "status" key, and "deviceId16" is copied
     * from args.
     */
    public HashMap<String, Object> buildStatusReply(String result, String status, String reason,
            JsonParams args, String deviceId) {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        if (result.equals("success")) {
            ret.put("status", status);
        }
        ret.put("result", result);
        ret.put("reason", reason);
        if (deviceId != null) {
            ret.put("deviceId16", deviceId);
        } else {
            ret.put("deviceId16", args.getString("deviceId16"));
        }
        return ret;
    }

    /**
     * A null url gives an error with the given reason. A non-null url gives a success with the
     * fixed success code, and the given reason is ignored. "outputObject" is copied from the
     * request in both cases.
     */
    public HashMap<String, Object> buildUrlResult(String url, String reason, JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        if (url == null) {
            ret.put("result", "error");
            ret.put("reason", reason);
        } else {
            ret.put("result", "success");
            ret.put("reason", "0000000000");
            ret.put("url", url);
        }
        ret.put("outputObject", args.getOutputObject());
        return ret;
    }

    /**
     * Same reply as buildUrlResult.
     */
    public HashMap<String, Object> createThumbnailResult(String url, String reason, JsonParams args) { return buildUrlResult(url, reason, args); }

    /**
     * Carries neither "_outputFunc" nor "reason". A seekPoint of 125 becomes the string "125"
     * under "playPoint". On failure seekPoint is not used.
     */
    public HashMap<String, Object> buildSeekResult(JsonParams args, boolean success,
            int seekPoint) {
        HashMap<String, Object> ret = new HashMap<>();
        if (success) {
            ret.put("result", "success");
            ret.put("playPoint", String.valueOf(seekPoint));
        } else {
            ret.put("result", "error");
        }
        ret.put("outputObject", args.getOutputObject());
        return ret;
    }

    /**
     * Starts from buildResult, so "result" and "reason" follow that mapping. The state keys are
     * added whenever state is non-null, whatever result was. "currentPoint" and "volume" are
     * stored as Integers, while "playPoint" in other replies is a String.
     */
    public HashMap<String, Object> buildPlaybackStateResult(JsonParams args, int result,
            RendererState state) {
        HashMap<String, Object> nativeMap = buildResult(args, result);
        if (state != null) {
            String playback = null;
            // Transport state 0 is playing and 1 is paused. Any other value, not only 2, is reported as
            // stopped.
            switch (state.transportState) {
                case 0:
                    playback = "playing";
                    break;
                case 1:
                    playback = "paused";
                    break;
                case 2:
                default:
                    playback = "stopped";
                    break;
            }
            int playPoint = state.playPoint;
            int volume = state.volume;
            String mute = null;
            // Mute 0 is "off" and 1 is "on". Any other value leaves the "mute" key out of the
            // reply.
            switch (state.mute) {
                case 0:
                    mute = "off";
                    break;
                case 1:
                    mute = "on";
                    break;
            }
            nativeMap.put("state", playback);
            nativeMap.put("currentPoint", playPoint);
            if (mute != null) {
                nativeMap.put("mute", mute);
            }
            nativeMap.put("volume", volume);
        }
        return nativeMap;
    }

    /**
     * capability comes before result in this parameter list, and CapabilityListener passes them in
     * that order.
     */
    public HashMap<String, Object> buildCapabilityResult(JsonParams args, int capability, int result) {
        HashMap<String, Object> nativeMap = buildResult(args, result);
        nativeMap.put("capability", capability);
        return nativeMap;
    }

    /**
     * result 0 gives "success" and any other value gives "error", with no reason and no
     * "_outputFunc". "ctrlType" is added only for ctrl 1 or 2, so ctrl 0 gives no such key.
     */
    public HashMap<String, Object> buildCtrlResult(JsonParams args, int result, int ctrl) {
        HashMap<String, Object> nativeMap = new HashMap<>();
        String status = null;
        if (result == 0) {
            status = "success";
        } else {
            status = "error";
        }
        nativeMap.put("result", status);
        int ctrlType = 0;
        if (ctrl == 1) {
            ctrlType = 1;
            nativeMap.put("ctrlType", ctrlType);
        } else if (ctrl == 2) {
            ctrlType = 2;
            nativeMap.put("ctrlType", ctrlType);
        }
        nativeMap.put("outputObject", args.getOutputObject());
        return nativeMap;
    }

    /**
     * Adds "playPoint" as a String to the buildCtrlResult reply. For example, playPoint 40 with
     * ctrl 2 adds "playPoint" = "40" next to "ctrlType" = 2.
     */
    public HashMap<String, Object> buildPlayPointResult(JsonParams args, int result,
            int playPoint, int ctrl) {
        HashMap<String, Object> nativeMap = buildCtrlResult(args, result, ctrl);
        nativeMap.put("playPoint", String.valueOf(playPoint));
        return nativeMap;
    }

    // Answers a pending watchStatus request once; an unchanged status is not reported.
    public HashMap<String, Object> buildStatusResult(String result, String status, String reason) {
        // Returns null when no watchStatus request is pending.
        if (this.status == null || statusFunc == null) {
            return null;
        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", statusFunc);
        if (result.equals("success")) {
            // A success whose status equals the watched one returns before any field is cleared,
            // so the watch stays pending. An error is always reported, whatever status argument it
            // has.
            if (this.status.equals(status)) {
                return null;
            }
            ret.put("result", result);
            ret.put("reason", reason);
            ret.put("status", status);
        } else {
            ret.put("result", result);
            ret.put("reason", reason);
        }
        ret.put("deviceId16", statusDeviceId);
        // Clearing the three fields makes the watch answer only once. For example, after watching
        // "connected_home", a success with "disconnect" is reported, and a second such call
        // returns null until watchStatus runs again.
        this.status = null;
        statusFunc = null;
        statusDeviceId = null;
        return ret;
    }

    /**
     * With no setting request recorded, the reply is an error whose "_outputFunc" is null. The
     * field is never cleared here, so later calls keep returning success.
     */
    public HashMap<String, Object> buildSettingScreenResult() {
        HashMap<String, Object> ret = new HashMap<>();
        if (settingScreenType == null) {
            ret.put("_outputFunc", settingScreenType);
            ret.put("result", "error");
            ret.put("reason", "1000000002");
            return ret;
        }
        ret.put("_outputFunc", settingScreenType);
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    /**
     * Works like buildSettingScreenResult but uses the value stored by showEula.
     */
    public HashMap<String, Object> buildEulaResult() {
        HashMap<String, Object> ret = new HashMap<>();
        if (eulaScreenType == null) {
            ret.put("_outputFunc", eulaScreenType);
            ret.put("result", "error");
            ret.put("reason", "1000000002");
            return ret;
        }
        ret.put("_outputFunc", eulaScreenType);
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    /**
     * Returns null when no appExit request has been seen. appExitFunc stays set afterwards.
     */
    public HashMap<String, Object> buildAppExitError() {
        if (appExitFunc == null) {
            return null;
        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", appExitFunc);
        ret.put("result", "error");
        ret.put("reason", "3000000002");
        return ret;
    }

    /**
     * The success reply carries no "reason" key.
     */
    public HashMap<String, Object> buildAppExitSuccess() {
        if (appExitFunc == null) {
            return null;
        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", appExitFunc);
        ret.put("result", "success");
        return ret;
    }

    /**
     * Returns null until reloadWithNewOnetimekey has stored a reply target.
     */
    public HashMap<String, Object> buildReloadError() {
        if (reloadFunc == null) {
            return null;
        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", reloadFunc);
        ret.put("result", "error");
        ret.put("reason", "3000000002");
        return ret;
    }

    /**
     * Maps a controller result code to a reply. 0 is success, 1 to 7 and 9 each have their own
     * error reason, and 8 or any other value falls to the default. For example, 4 gives error
     * "3000000010", and 8 or -1 gives "3000000002". Every branch overwrites the initial "".
     */
    public HashMap<String, Object> buildResult(JsonParams args, int result) {
        String status = "";
        String reason = null;
        switch (result) {
            case 7:
                status = "error";
                reason = "3000000011";
                break;
            case 6:
                status = "error";
                reason = "3000000009";
                break;
            case 5:
                status = "error";
                reason = "3000000008";
                break;
            case 4:
                status = "error";
                reason = "3000000010";
                break;
            case 3:
                status = "error";
                reason = "1000000002";
                break;
            case 2:
                status = "error";
                reason = "3000000007";
                break;
            case 1:
                status = "error";
                reason = "3000000006";
                break;
            case 0:
                status = "success";
                reason = "0000000000";
                break;
            case 9:
                status = "error";
                reason = "3500000001";
                break;
            default:
                status = "error";
                reason = "3000000002";
                break;

        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", status);
        ret.put("reason", reason);
        return ret;
    }

    // Method handlers

    public HashMap<String, Object> handleAppExit(JsonParams args) {
        // A logout exit returns no reply now; buildAppExitSuccess or buildAppExitError answers it
        // through appExitFunc once the devices are logged out.
        if (isLogout(args)) {
            // Stored before returning, so the later logout reply can reach the caller.
            appExitFunc = args.getString("_outputFunc");
            return null;
        }
        HashMap<String, Object> ret = new HashMap<>();
        // A non-logout exit is answered at once but still records appExitFunc. A later
        // buildAppExitSuccess or buildAppExitError would then send a second reply to the same
        // function.
        appExitFunc = args.getString("_outputFunc");
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "success");
        return ret;
    }

    /**
     * Listener for getRendererInfo. It turns the controller's status into a playback-state reply
     * and passes it to the host with a null source id.
     */
    private class PlaybackStateListener implements StatusCallback {

        @Override
        public void onStatus(JsonParams args, int result, Object status) {
            // The status object is cast to RendererState, so the helper must deliver that type or
            // null.
            RendererState rendererState = (RendererState) status;
            HashMap<String, Object> nativeMap = buildPlaybackStateResult(args, result,
                    rendererState);
            callback.reply(null, nativeMap);
        }
    }

    /**
     * Listener for startRenderer. It sends the controller's capability and result code to the host
     * as one reply.
     */
    private class CapabilityListener implements ResultCallback {

        @Override
        public void onResult(JsonParams args, int result, int capability, Object extra) {
            HashMap<String, Object> nativeMap = buildCapabilityResult(args, capability, result);
            callback.reply(null, nativeMap);
        }
    }

    /**
     * Listener for finishRenderer. It turns the controller's result code into a reply through
     * buildResult.
     */
    private class ResultListener implements StatusCallback {

        @Override
        public void onStatus(JsonParams args, int result, Object arg) {
            HashMap<String, Object> nativeMap = buildResult(args, result);
            callback.reply(null, nativeMap);

        }

    }

    /**
     * Answers the pending startPlayer request and returns null when none is pending. notifyResume
     * chooses success, or an error with reason "1000000002". "resumePoint" is added only if that
     * request had an "advertisement" argument. It holds Utils.toJson of a map, so resumePoint 300
     * gives a map with "playPoint" = "300". Clearing both fields lets the next startPlayer go
     * ahead.
     */
    public HashMap<String, Object> finishPlayer(boolean notifyResume, int resumePoint) {
        if (playerFunc == null) {
            return null;
        }
        HashMap<String, Object> ret = new HashMap<String, Object>();
        HashMap<String, String> resume = new HashMap<String, String>();
        resume.put("playPoint", String.valueOf(resumePoint));
        String reason = null;
        if (notifyResume) {
            ret.put("_outputFunc", playerFunc);
            ret.put("result", "success");
            reason = "0000000000";
        } else {
            ret.put("_outputFunc", playerFunc);
            ret.put("result", "error");
            reason = "1000000002";
        }
        ret.put("reason", reason);
        // This checks the raw argument, so an advertisement that createContentParams could not
        // parse still adds "resumePoint".
        if (playerArgs.getString("advertisement") != null) {
            ret.put("resumePoint", Utils.toJson(resume));
        }
        ret.put("outputObject", playerArgs.getOutputObject());
        playerFunc = null;
        playerArgs = null;
        return ret;
    }

    /**
     * Host side of the bridge. Methods that return a HashMap supply the immediate reply that
     * dispatch passes back. reply(srcId, data) receives the delayed replies, and the listeners in
     * this class call it with a null srcId.
     */
    public interface Callback {
        HashMap<String, Object> startDragWithParams(DragParams dragParams, JsonParams args);

        void showSettings();

        void showDeviceDetail(JsonParams args);

        void showEulaScreen();

        void sendKeyCode(int keyCode);

        boolean handleKeyEvent(int keyType, JsonParams args);

        void reloadScreen();

        HashMap<String, Object> startRendererWithContent(ContentParams content, JsonParams args);

        HashMap<String, Object> stopWatching();

        HashMap<String, Object> watchStatus(JsonParams args);

        HashMap<String, Object> getDeviceStatus(JsonParams args);

        HashMap<String, Object> startPlayerWithDrag(ContentParams contentParams,
                DragParams dragParams, JsonParams args);

        void reply(String srcId, HashMap<String, Object> data);
    }

    public HashMap<String, Object> getAppVersion(JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        // "version" is always 3, even when the package lookup below fails.
        int version = 3;
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("version", version);
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package, so versionName comes from the running app.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                ret.put("appVersion", info.versionName);
                ret.put("result", "success");
                ret.put("reason", "0000000000");
            } else {
                ret.put("result", "error");
                ret.put("reason", "3000000002");
            }
        } catch (PackageManager.NameNotFoundException e) {
            ret.put("result", "error");
            ret.put("reason", "3000000002");
            e.printStackTrace();
        }
        return ret;
    }

    public HashMap<String, Object> reloadWithNewOnetimekey(JsonParams args) {
        // The reply comes later. reloadFunc is kept so buildReloadError can answer if the reload
        // fails.
        reloadFunc = args.getString("_outputFunc");
        callback.reloadScreen();
        return null;
    }

    public HashMap<String, Object> getStatus(JsonParams args) {
        // The reply comes from the callback.
        return callback.getDeviceStatus(args);
    }

    public HashMap<String, Object> watchStatus(JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        // status is assigned before it is checked, so an invalid value is stored as well.
        status = args.getString("status");
        // Returns an error at once, without touching statusFunc or statusDeviceId and without
        // calling the host.
        if (!isConnectionStatus(status)) {
            ret.put("_outputFunc", args.getString("_outputFunc"));
            ret.put("result", "error");
            ret.put("reason", "1000000002");
            ret.put("deviceId16", args.getString("deviceId16"));
            return ret;
        }
        statusFunc = args.getString("_outputFunc");
        statusDeviceId = args.getString("deviceId16");
        // The host's map is the immediate reply. A later change reaches the page through
        // buildStatusResult, which uses the fields set just above.
        return callback.watchStatus(args);
    }

    /**
     * Copies the request arguments into a new ContentParams. Missing arguments leave their fields
     * null, except encrypted, which is then false, and contentCapability, which is then "1".
     */
    public ContentParams createContentParams(JsonParams args) {
        ContentParams ret = new ContentParams();
        String contentSourceType = args.getString("contentSourceType");
        // The argument key is read as "encription", exactly as written, so senders must use that
        // spelling.
        String encription = args.getString("encription");
        String title = args.getString("title");
        String contentCapability = args.getString("contentCapability");
        String serviceName = args.getString("serviceName");
        String deviceId16 = args.getString("deviceId16");
        String contentMngType = args.getString("contentMngType");
        // The "updateResumeInterval" argument goes into the field of the same name.
        String updateContinuePoint = args.getString("updateResumeInterval");
        String memId = args.getString("memId");
        String requestId = args.getString("requestId");
        String advertisement = args.getString("advertisement");
        String diskId = args.getString("diskId");
        String contentId = args.getString("contentId");
        String duration = args.getString("duration");
        String resumePoint = args.getString("resumePoint");
        String date = args.getString("date");
        String networkId = args.getString("networkId");
        String tsId = args.getString("tsId");
        String serviceId = args.getString("serviceId");
        String input = args.getString("input");
        String physicalCh = args.getString("physicalCh");

        ret.contentSourceType = contentSourceType;
        if ("on".equals(encription)) {
            ret.encrypted = true;
        } else {
            ret.encrypted = false;
        }
        ret.title = title;
        if (contentCapability == null) {
            ret.contentCapability = Integer.toString(1);
        } else {
            ret.contentCapability = contentCapability;
        }
        ret.serviceName = serviceName;
        ret.deviceId16 = deviceId16;
        ret.contentMngType = contentMngType;
        ret.updateResumeInterval = updateContinuePoint;
        ret.memId = memId;
        ret.requestId = requestId;
        ret.diskId = diskId;
        ret.contentId = contentId;
        ret.duration = duration;
        ret.resumePoint = resumePoint;
        ret.date = date;
        ret.networkId = networkId;
        ret.tsId = tsId;
        ret.serviceId = serviceId;
        ret.input = input;
        ret.physicalCh = physicalCh;
        if (advertisement != null) {
            // The AdInfo is created before parsing. Of the advertisement object's keys, only the
            // five matched below are copied, and any others are skipped.
            ret.ad = new AdInfo();
            try {
                JSONObject rootNode = new JSONObject(advertisement);
                Iterator<String> keys = rootNode.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("trackingId")) {
                        ret.ad.trackingId = rootNode.getString(key);
                    } else if (key.equals("contentUrl")) {
                        ret.ad.contentUrl = rootNode.getString(key);
                    } else if (key.equals("title")) {
                        ret.ad.title = rootNode.getString(key);
                    } else if (key.equals("duration")) {
                        ret.ad.duration = rootNode.getString(key);
                    } else if (key.equals("skipPoint")) {
                        ret.ad.skipPoint = rootNode.getString(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed advertisement leaves ad null, the same as when none was sent.
                ret.ad = null;
            }
        }
        return ret;
    }

    /**
     * Returns null when there is no "drag" argument or when it is not valid JSON. Otherwise it
     * returns a DragParams whose missing keys stay null.
     */
    public DragParams parseDragParams(JsonParams args) {
        String value = args.getString("drag");
        if (value == null) {
            return null;
        }
        DragParams ret = new DragParams();
        try {
            JSONObject rootNode = new JSONObject(value);
            Iterator<String> keys = rootNode.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // "ctrlType", "iconUrl" and "callbackFunction" go to the fields of those names. Other keys are
                // ignored.
                if (key.equals("ctrlType")) {
                    ret.ctrlType = rootNode.getString(key);
                } else if (key.equals("iconUrl")) {
                    ret.iconUrl = rootNode.getString(key);
                } else if (key.equals("callbackFunction")) {
                    ret.callbackFunction = rootNode.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public HashMap<String, Object> startDrag(JsonParams args) {
        createContentParams(args);
        DragParams dragParams = parseDragParams(args);
        // The host's returned map is discarded. The request is answered with success even when
        // dragParams is null.
        callback.startDragWithParams(dragParams, args);
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    public HashMap<String, Object> startPlayer(JsonParams args) {
        // While a player request is pending, a second one is dropped: it returns null and the host
        // is not called.
        if (playerFunc != null) {
            return null;
        }
        playerFunc = args.getString("_outputFunc");
        // The whole request is kept so finishPlayer can later read its "advertisement" and
        // "outputObject".
        playerArgs = args;
        ContentParams contentParams = createContentParams(args);
        DragParams dragParams = parseDragParams(args);
        callback.startPlayerWithDrag(contentParams, dragParams, args);
        return null;
    }

    public HashMap<String, Object> startSetting(JsonParams args) {
        // Returns null so the reply waits for buildSettingScreenResult, which uses the stored
        // screenType.
        settingScreenType = args.getString("screenType");
        callback.showSettings();
        return null;
    }

    /**
     * Called from showScreen for "eula" after the success reply has been built. Only
     * buildEulaResult reads the stored value.
     */
    public HashMap<String, Object> showEula(JsonParams args) {
        eulaScreenType = args.getString("screenType");
        callback.showEulaScreen();
        return null;
    }

    /**
     * Only keyType "1" is accepted. A missing or non-numeric value makes parseInt throw, and the
     * empty catch then lets it fall through to the error reply below.
     */
    public HashMap<String, Object> cancelWatchKeyEvent(JsonParams args) {
        String keyTypeStr = args.getString("keyType");
        HashMap<String, Object> ret = null;
        try {
            int keyTypeNum = Integer.parseInt(keyTypeStr);
            if (keyTypeNum == 1) {
                // The host receives the key type value itself, which is 1 here.
                callback.sendKeyCode(keyTypeNum);
                ret = new HashMap<>();
                ret.put("_outputFunc", args.getString("_outputFunc"));
                ret.put("result", "success");
                ret.put("reason", "0000000000");
                return ret;
            }
        } catch (Exception e) {
        }
        ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "error");
        ret.put("reason", "1000000002");
        return ret;
    }

    /**
     * For keyType "1", true from the host returns null with no immediate reply, and false returns
     * error "1000000001". Any other, missing or unparsable keyType gives error "1000000002".
     */
    public HashMap<String, Object> watchKeyEvent(JsonParams args) {
        String keyType = args.getString("keyType");
        HashMap<String, Object> ret = null;
        try {
            int keyTypeNum = Integer.parseInt(keyType);
            if (keyTypeNum == 1) {
                boolean success = callback.handleKeyEvent(keyTypeNum, args);
                if (!success) {
                    ret = new HashMap<>();
                    ret.put("_outputFunc", args.getString("_outputFunc"));
                    ret.put("result", "error");
                    ret.put("reason", "1000000001");
                }
                return ret;
            }
        } catch (Exception e) {
        }
        ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "error");
        ret.put("reason", "1000000002");
        return ret;
    }

    public HashMap<String, Object> showScreen(JsonParams args) {
        HashMap<String, Object> nativeMap = new HashMap<>();
        String screenType = args.getString("screenType");
        // Stored even when null, so getScreenType always reports the last request.
        this.screenType = screenType;
        if (screenType == null) {
            nativeMap.put("_outputFunc", args.getString("_outputFunc"));
            nativeMap.put("result", "error");
            nativeMap.put("reason", "1000000002");
            return nativeMap;
        }
        boolean needReply = true;
        // "dev_detail" and "setting" are answered later, so these paths return null. For example,
        // "setting" goes through startSetting and is answered by buildSettingScreenResult.
        if ("dev_detail".equals(screenType)) {
            callback.showDeviceDetail(args);
            needReply = false;
        } else if ("setting".equals(screenType)) {
            startSetting(args);
            needReply = false;
        }
        if (needReply) {
            nativeMap.put("_outputFunc", args.getString("_outputFunc"));
            nativeMap.put("result", "success");
            nativeMap.put("reason", "0000000000");
            // For "eula" the success reply is built first and the EULA screen is then shown. Any
            // other non-null type, such as an unknown one, gets a plain success.
            if ("eula".equals(screenType)) {
                showEula(args);
            }
        } else {
            return null;
        }
        return nativeMap;
    }

    public HashMap<String, Object> cancelThumbnailUrl(JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        // The host's returned map is ignored, and the reply is always success.
        callback.stopWatching();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    public HashMap<String, Object> openWebBrowserApp(JsonParams args) {
        HashMap<String, Object> nativeMap = new HashMap<>();
        // No browser is opened here. The URL is only stored for getWebUrl, and the request is
        // answered.
        webUrl = args.getString("url");
        if (webUrl == null) {
            nativeMap.put("_outputFunc", args.getString("_outputFunc"));
            nativeMap.put("result", "error");
            nativeMap.put("reason", "1000000002");
            return nativeMap;
        }
        nativeMap.put("_outputFunc", args.getString("_outputFunc"));
        nativeMap.put("result", "success");
        nativeMap.put("reason", "0000000000");
        return nativeMap;
    }

    public HashMap<String, Object> getRendererDevice(JsonParams args) {
        HashMap<String, Object> ret = new HashMap<>();
        DeviceEntry deviceEntry = ((MOJApplication) context.getApplicationContext())
                .getRenderer();
        // With no renderer selected the reply carries "0" and still reports success.
        String deviceId = "0";
        if (deviceEntry != null) {
            deviceId = deviceEntry.deviceInfo.getDeviceId();
        }
        ret.put("deviceId16", deviceId);
        ret.put("_outputFunc", args.getString("_outputFunc"));
        ret.put("result", "success");
        ret.put("reason", "0000000000");
        return ret;
    }

    public HashMap<String, Object> startRenderer(JsonParams args) {
        ContentParams contentParams = createContentParams(args);
        // The host stops watching before the transfer starts. The reply comes through
        // CapabilityListener.
        callback.stopWatching();
        CapabilityListener capabilityListener = new CapabilityListener();
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().startTransfer(activity, contentParams, args,
                capabilityListener);
        return null;
    }

    public HashMap<String, Object> playRenderer(JsonParams args) {
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        // The reply is left to a PlayReplyHandler given this handler. Pause, stop, seek, volume,
        // mute and skip follow the same pattern with their own handler classes.
        application.getPlaybackController().play(args, new PlayReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> pauseRenderer(JsonParams args) {
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().pause(args, new PauseReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> stopRenderer(JsonParams args) {
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().stop(args, new StopReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> seekRenderer(JsonParams args) {
        String seekPointStr = args.getString("seekPoint");
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        // seekPoint is passed on as the raw string, possibly null, and the controller interprets
        // it.
        application.getPlaybackController().seek(seekPointStr, args, new SeekReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> setRendererVolume(JsonParams args) {
        String volumeStr = args.getString("volume");
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().setVolume(volumeStr, args, new VolumeReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> setRendererMute(JsonParams args) {
        String muteStr = args.getString("mute");
        // "on" becomes 1 and "off" becomes 0, matching the mute numbers that
        // buildPlaybackStateResult reads back. Any other value is rejected at once, before the
        // controller is reached.
        int muteValue = 0;
        if ("on".equals(muteStr)) {
            muteValue = 1;
        } else if ("off".equals(muteStr)) {
            muteValue = 0;
        } else {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("_outputFunc", args.getString("_outputFunc"));
            ret.put("result", "error");
            ret.put("reason", "1000000002");
            return ret;
        }
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().setMute(muteValue, args, new MuteReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> getRendererInfo(JsonParams args) {
        // The reply comes later through PlaybackStateListener once the controller has the renderer
        // state.
        PlaybackStateListener playstateListener = new PlaybackStateListener();
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().loadInfo(args, playstateListener);
        return null;
    }

    public HashMap<String, Object> skipRenderer(JsonParams args) {
        String direction = args.getString("direction");
        int movement;
        // "forward" becomes 0 and "backward" becomes 1. Any other value, including a missing one,
        // gets an immediate error.
        if ("forward".equals(direction)) {
            movement = 0;
        } else if ("backward".equals(direction)) {
            movement = 1;
        } else {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("_outputFunc", args.getString("_outputFunc"));
            ret.put("result", "error");
            ret.put("reason", "1000000002");
            return ret;
        }
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        application.getPlaybackController().skip(movement, args, new SkipReplyHandler(this));
        return null;
    }

    public HashMap<String, Object> finishRenderer(JsonParams args) {
        ResultListener resultListener = new ResultListener();
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        // Ends the controller session. ResultListener sends the mapped result code back to the
        // host.
        application.getPlaybackController().endSession(args, resultListener);
        return null;
    }

    public HashMap<String, Object> getDeviceInfo(JsonParams args) {
        String udn = args.getString("deviceId16");
        String infoKey = args.getString("infoKey");
        String infoValue = null;
        MOJApplication application = (MOJApplication) context.getApplicationContext();
        DeviceEntry device = application.findDevice(udn);
        if (device != null) {
            // An unknown device and a known device without that key both leave infoValue null.
            infoValue = device.deviceInfo.extractXmlValue(infoKey);
        }
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("_outputFunc", args.getString("_outputFunc"));
        // The key chosen here decides where the value goes. On success the value goes under
        // "infoValue". On failure the code "1000000002" goes under "reason". For example, an
        // unknown deviceId16 gives result "error" with reason "1000000002".
        String valueKey = "reason";
        if (infoValue != null) {
            ret.put("result", "success");
            ret.put("reason", "0000000000");
            valueKey = "infoValue";
        } else {
            ret.put("result", "error");
            infoValue = "1000000002";
        }
        ret.put(valueKey, infoValue);
        return ret;
    }

    public HashMap<String, Object> getThumbnailUrl(JsonParams args) {
        ContentParams contentParams = createContentParams(args);
        // The immediate reply is whatever the host returns for this content, which may be null.
        return callback.startRendererWithContent(contentParams, args);
    }
}
