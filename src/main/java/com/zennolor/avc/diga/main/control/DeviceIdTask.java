/*
 * Builds the portal request that hands this app its device id, turns the JSON reply into a
 * DeviceIdResult, and maps ApiTask's outcome onto a DeviceIdCallback. The constructor does all the
 * setup: URL, JSON content type, body and timeout. The static ResultForwarder keeps no reference
 * to the task; the callback reaches it as the extra data ApiTask hands back.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.os.Build;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末ID取得リクエスト
 * <p>
 * Obtains this app's device id and its encrypted device secret from the portal. It runs before the
 * app has a device secret, so unlike its siblings it sends no Authorization header.
 * <pre>
 * POST {getHomeCloudUrl()}pmc/deviceid
 * Content-Type: application/json
 * {"uuid": getDeviceUuid(), "appname": Build.DEVICE, "area": getRegionLabel()}
 *
 * reply: {"status": "OK", "error_code": "", "device_id": "...", "enc_device_id": "..."}
 * </pre>
 * device_id is the id shown to the user (MOJApplication.setDispDeviceId). enc_device_id is the device
 * secret in the form DeviceIdStore.decryptDeviceId reads: Base64 of AES/CBC/NoPadding with an all
 * zero 32 byte key and an IV of 16 bytes 0x55, the plain text being the 281 character secret padded
 * to a multiple of 16 (MOJApplication.setEncDeviceId). Its decrypted value is what the other requests
 * send as Basic authorization. A status other than "OK" is a failure; error_code is then informative
 * only.
 * <p>
 * The result reaches the DeviceIdCallback given to the constructor: onSuccess(device_id,
 * enc_device_id), onFailure() or onCancel().
 */
public class DeviceIdTask extends ApiTask {
    private static final String logTag = "DeviceIdTask";
    private final String deviceIdPath = "pmc/deviceid";
    private final String requestUrl;

    /**
     * コンストラクタ
     * <p>
     * The callback rides as the task's custom data to ResultForwarder.
     */
    public DeviceIdTask(Context appContext, DeviceIdCallback callback) {
        super( appContext, new ResultForwarder(), callback );

        // appContext must be the MOJApplication instance, or this cast fails before any setup is
        // done.
        final MOJApplication application = (MOJApplication)appContext;

        // getHomeCloudUrl is joined with no separator, so it must end with a slash: a base of X/
        // gives X/pmc/deviceid.
        requestUrl = application.getHomeCloudUrl() + deviceIdPath;

        super.setUrl( requestUrl );

        super.addHeader( "Content-Type", "application/json" );

        JSONObject body = new JSONObject();

        try {
            body.put("uuid", application.getDeviceUuid());
            body.put("appname", Build.DEVICE);
            body.put("area", application.getRegionLabel());
        } catch (JSONException e) {
            // If a put fails, the keys already added stay in the body and the request is sent
            // without the rest.
            e.printStackTrace();
        }

        // JSONObjectをセット
        super.setBody(body);

        // タイムアウト 10[s]
        super.setTimeout(10*1000);
    }

    /**
     * 端末ID取得を中止する。コールバックにはonCancelが届く。
     */
    public void cancelGetDeviceId() {
        stopRequest();
    }

    /**
     * パースした結果を保持するクラス
     */
    public class DeviceIdResult extends ApiTask.ApiResult {
        public String status;
        public String errorCode;
        public String deviceId;
        public String encDeviceId;
    }

    /**
     * パースの成功結果の処理
     * <p>
     * A body that is not JSON gives null, which ApiTask reports as a failure.
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        DeviceIdResult result = new DeviceIdResult();

        try {
            final JSONObject obj = new JSONObject(body);
            // optString with a null fallback leaves a field null when its key is missing.
            result.status = obj.optString("status", null);
            result.errorCode = obj.optString("error_code", null);
            result.deviceId = obj.optString("device_id", null);
            result.encDeviceId = obj.optString("enc_device_id", null);
        } catch (JSONException x) {
            DebugLog.logDebug(logTag, "JSONObjectException text is empty?"+ x);
            return null;
        }
        // A reply that parses but lacks keys still counts as a result; with status OK and no
        // enc_device_id, onSuccess gets a null secret.
        return result;
    }

    /**
     * Maps ApiTask's statuses onto the DeviceIdCallback carried as custom data: 1 with status "OK"
     * is success, 3 is cancel and anything else failure.
     */
    private static class ResultForwarder implements ApiTask.Callback {

        @Override
        public void onResponse(int taskStatus, int resultCode, int httpStatus, ApiTask.ApiResult result, Object extra) {
            // extra is always the DeviceIdCallback that the constructor handed to ApiTask.
            DeviceIdCallback callback = (DeviceIdCallback) extra;
            // The status check is case sensitive, and a null status fails it: taskStatus 1 with
            // status ok or NG goes to onFailure, as does any taskStatus other than 1 or 3.
            if (taskStatus == 1 && "OK".equals(((DeviceIdResult) result).status)) {
                DeviceIdResult deviceIdResult = (DeviceIdResult) result;
                callback.onSuccess(deviceIdResult.deviceId, deviceIdResult.encDeviceId);
            } else if (taskStatus == 3) {
                callback.onCancel();
            } else {
                callback.onFailure();
            }
        }
    }
}
