/*
 * Sends a login POST to the getHomeCloudUrl address plus pmc/login, with the user name, password,
 * device name and region label as JSON, and turns the JSON reply into a LoginResult. Authorization
 * uses the decrypted device id, Base64-encoded. parseResponse requires a status field and copies
 * whichever optional fields it finds.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiTask {
    private static final String logTag = "n";
    private final String loginPath = "pmc/login";
    /**
     * Filled by parseJson and copied into the LoginResult; these values stay on the instance
     * between calls.
     */
    private String status = null;
    private String errorCode = null;
    private String token = null;
    private String url = null;
    private String agree = null;
    private final String requestUrl;

    /**
     * コンストラクタ
     * <p>
     * ログインリクエストで必要なリクエスト情報を構築する。<br>
     *
     */
    public LoginRequest(Context appContext, String userId, String password, ApiTask.Callback callback, Object requestId) {
        super( appContext, callback, requestId );

        final MOJApplication application = (MOJApplication)appContext;
        final String deviceSecret = application.decryptValue(application.getEncDeviceId());
        final String appPath = application.getHomeCloudUrl();
        // Build.DEVICE is the platform's device code name, sent as appname.
        final String appname = Build.DEVICE;
        final String area = application.getRegionLabel();

        requestUrl = appPath + loginPath;

        super.setUrl( requestUrl );

        super.addHeader( "Content-Type", "application/json" );
        super.addHeader("Authorization", "Basic " + Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        JSONObject body = new JSONObject();

        try {
            body.put("username", userId);
            body.put("password", password);
            body.put("appname", appname);
            body.put("area", area);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JSONObjectをセット
        super.setBody(body);

        // タイムアウト 10[s]
        super.setTimeout(10*1000);
    }

    /**
     * パースした結果を保持するクラス
     *
     */
    public class LoginResult extends ApiTask.ApiResult{
        public String status;
        public String errorCode;
        public String token;
        public String url;
        public String agree;
    }

    /**
     * パースの成功結果の処理
     *
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        LoginResult result = new LoginResult();

        parseJson(body);
        // A missing status or a body that cannot be parsed returns null, which ApiTask reports as
        // task status 2 with result code 4.
        if (status == null) return null;

        result.status = status;
        result.errorCode = errorCode;
        result.token = token;
        result.url = url;
        result.agree = agree;

        return result;
    }

    /**
     * JSONパースする
     * <p>
     * ログインリクエストで返ってきたJSONObjectをパースする。
     *
     */
    public void parseJson(String body) {

        try {
            final JSONObject obj = new JSONObject(body);
            // status is read first with getString, which throws when the key is absent, so a reply
            // without it leaves every field unset. The other fields use optString with null as the
            // fallback, so {"status":"0","token":"t"} gives token t and null for errorCode, url
            // and agree.
            status = obj.getString("status");
            errorCode = obj.optString("error_code", null);
            token = obj.optString("token", null);
            url = obj.optString("url", null);
            agree = obj.optString("agree", null);
        } catch (JSONException x) {
            DebugLog.logDebug(logTag, "JSONObjectException text is empty?"+ x);
        }
    }
}
