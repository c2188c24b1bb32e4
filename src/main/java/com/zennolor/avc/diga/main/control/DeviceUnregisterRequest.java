/*
 * Builds and sends either a device-unregister request or a logout request to the getHomeCloudUrl
 * address, then reads the integer error field from the JSON reply. The constructor fixes the URL,
 * the JSON content type, Basic Authorization from the decrypted device id, the body and a 10
 * second timeout. ApiTask then runs the request and passes the reply body to parseResponse.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUnregisterRequest extends ApiTask {
    private static final String logTag = "l";
    private final String unregisterPath = "pmc/deviceunregister";
    private final String logoutPath = "pmc/logout_delinfo";
    private final String requestUrl;
    private Integer error = null;

    /**
     * コンストラクタ
     * <p>
     * 端末登録解除またはログアウト時の情報削除リクエストで必要なリクエスト情報を構築する。<br>
     *
     */
    public DeviceUnregisterRequest( Context appContext, ApiTask.Callback callback, String machineId, String requestType, Object requestId ) {
        super( appContext, callback, requestId );

        final MOJApplication application = (MOJApplication)appContext;

        String deviceSecret = application.decryptValue(application.getEncDeviceId());
        String appSecret = application.getHomeCloudUrl();
        String regionCode = application.getOneTimeKey();
        // Only the exact string LOGOUT selects the logout path and a body with just token. Any
        // other value, including null, sends the unregister path with both token and machine_id.
        boolean logout = "LOGOUT".equals(requestType);

        final StringBuilder sb = new StringBuilder();

        if (logout) {
            sb.append(appSecret);
            sb.append(logoutPath);
        }
        else {
            sb.append(appSecret);
            sb.append(unregisterPath);
        }

        requestUrl = sb.toString();

        super.setUrl( requestUrl );

        super.addHeader( "Content-Type", "application/json" );
        // The decrypted device id is Base64-encoded on its own, with no user:password pair, and
        // getBytes uses the platform default charset.
        super.addHeader("Authorization","Basic " + Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        JSONObject body = new JSONObject();

        try {
            body.put("token", regionCode);
            if (!logout) {
                body.put("machine_id", machineId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObjectをセット
        super.setBody(body);

        // タイムアウト 10[s]
        super.setTimeout( 10000 );
    }

    /**
     * パースした結果を保持するクラス
     */
    public class DeviceUnregisterResult extends ApiTask.ApiResult {
        public int error;
    }


    /**
     * パースの成功結果の処理
     *
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        DeviceUnregisterResult result = new DeviceUnregisterResult();

        parseError(body);
        // A reply without a readable integer error field leaves error null, so null is returned
        // and the callback sees task status 2 with result code 4. By contrast, {"error":0} yields
        // error 0 and task status 1.
        if (error == null) return null;

        result.error = error;
        return result;
    }

    /**
     * JSONをパースする
     *
     */
    private void parseError(String body) {

        try {
            final JSONObject obj = new JSONObject(body);
            error = obj.getInt("error");
        } catch (JSONException x) {
            DebugLog.logDebug(logTag, "JSONObjectException text is empty?"+ x);
        }
    }
}
