/*
 * Sends the getOneTimeKey value as token, a list of device ids and the id of the last selected
 * device as JSON to pmc/ma2pmc_transfer under getHomeCloudUrl, then reads the reply's error field
 * as text. parseResponse never returns null, so the callback gets task status 1 whenever the HTTP
 * step succeeded, with error null if the reply lacked it.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferRequest extends ApiTask {
    private static final String logTag = "p";
    private final String transferPath = "pmc/ma2pmc_transfer";
    private String requestUrl;
    private String error = null;

    /**
     * コンストラクタ
     * <p>
     * 転送リクエストで必要なリクエスト情報を構築する。<br>
     *
     */
    public TransferRequest( Context appContext, ApiTask.Callback callback, ArrayList<String> deviceIdList, Object requestId ) {
        super( appContext, callback, requestId );

        final MOJApplication application = (MOJApplication)appContext;
        final String deviceSecret = application.decryptValue(application.getEncDeviceId());
        final String appPath = application.getHomeCloudUrl();
        final String regionCode = application.getOneTimeKey();
        // Requires a last selected device, and the lookup runs when the request is built, not when
        // it is sent.
        final String currentMachineId = application.getLastSelectedDevice().deviceInfo.getDeviceId();

        requestUrl = appPath + transferPath;
        super.setUrl(requestUrl);

        // ヘッダを設定
        super.addHeader( "Content-Type", "application/json" );
        super.addHeader("Authorization", "Basic " + Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        // ボディを設定
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            body.put("token", regionCode);
            for (int i=0; i<deviceIdList.size(); i++) {
                // Ids keep the order of deviceIdList, and an empty list sends an empty
                // machine_idlist.
                array.put(deviceIdList.get(i));
            }
            body.put("machine_idlist", array);
            body.put("current_machine_id", currentMachineId);
        } catch (JSONException e) {
            // A JSON failure here leaves the body with only the keys that were put before it.
            e.printStackTrace();
        }

        // JSONObjectをセット
        super.setBody(body);

        // タイムアウト 10[s]
        super.setTimeout(10*1000);
    }

    /**
     * パースした結果を保持するクラス
     */
    public class TransferResult extends ApiTask.ApiResult {
        public String error;
    }

    /**
     * パースの成功結果の処理
     *
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        TransferResult result = new TransferResult();
        parseJson(body);
        result.error = error;

        return result;
    }

    /**
     * JSONをパースする
     * <p>
     * 転送リクエストで返ってきたJSONをパースする。<br>
     *
     */
    private void parseJson(String body) {

        try {
            final JSONObject obj = new JSONObject(body);
            // A missing error key or a body that cannot be parsed leaves error null instead of
            // failing the task.
            error = obj.getString("error");
        } catch (JSONException x) {
            DebugLog.logDebug(logTag, "JSONObjectException text is empty?" + x);
        }

    }
}
