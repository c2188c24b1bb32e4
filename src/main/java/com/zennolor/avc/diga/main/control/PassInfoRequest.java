/*
 * Sends a token and the list of machine ids (each DeviceRecord's deviceName) as JSON, then reads
 * back an error code and a list of pass strings. The constructor builds the URL, headers and body.
 * parseResponse returns null when the reply lacks error or machine_passlist, which ApiTask reports
 * as task status 2 with result code 4.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassInfoRequest extends ApiTask {
    private static final String logTag = InfoPassRequest.class.getSimpleName();
    private final String passInfoPath = "pmc/infopass";
    private String requestUrl;
    private Integer error = null;
    /**
     * Filled by parseJson and handed to the result as the same list object.
     */
    private ArrayList<String> passList = new ArrayList<String>();
    private ApiTask.Callback callback;

    /**
     * コンストラクタ
     * <p>
     * パス情報取得リクエストで必要なリクエスト情報を構築する。<br>
     *
     */
    public PassInfoRequest(Context appContext, ArrayList<DeviceRecord> deviceList, ApiTask.Callback callback, Object requestId) {
        super( appContext, callback, requestId );

        final MOJApplication application = (MOJApplication)appContext;
        final String appSecret = application.getHomeCloudUrl();
        final String deviceSecret = application.decryptValue(application.getEncDeviceId());
        final String regionCode = application.getOneTimeKey();
        this.callback = callback;

        requestUrl = appSecret + passInfoPath;

        super.setUrl(requestUrl);

        // ヘッダを設定
        super.addHeader("Content-Type", "application/json");
        super.addHeader("Authorization", "Basic " + Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        // ボディを設定
        JSONArray deviceArr = new JSONArray();
        for (int i=0; i<deviceList.size(); i++) {
            try {
                // Index i keeps the ids in the order of deviceList, and an empty list sends an
                // empty array.
                deviceArr.put(i, deviceList.get(i).deviceName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject body = new JSONObject();

        try {
            body.put("token", regionCode);
            body.put("machine_idlist", deviceArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObjectをセット
        super.setBody(body);

        // タイムアウト 10[s]
        super.setTimeout(10 * 1000);
    }

    /**
     * パースした結果を保持するクラス
     */
    public class PassInfoResult extends ApiTask.ApiResult{
        public Integer error;
        public ArrayList<String> passList;
    }

    /**
     * パースの成功結果の処理
     *
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        PassInfoResult result = new PassInfoResult();

        if (!parseJson(body)) return null;

        result.error = error;
        result.passList = passList;

        return result;
    }

    /**
     * JSONをパースする
     * <p>
     * パス情報取得リクエストで返ってきたJSONをパースする
     *
     */
    public boolean parseJson(String body) {

        try {
            final JSONObject obj = new JSONObject(body);
            // getInt throws when error is missing, so the method returns true only when both error
            // and machine_passlist are present.
            error = obj.getInt("error");
            final JSONArray pass = obj.getJSONArray("machine_passlist");
            // A JSON null first element means there are no passes and leaves passList empty, as
            // with {"error":0,"machine_passlist":[null]}. An empty array makes get(0) throw, so
            // the method returns false.
            if (pass.get(0) != JSONObject.NULL) {
                for (int i=0; i<pass.length(); i++) {
                    // Elements are added at their own index, so
                    // {"error":0,"machine_passlist":["p1","p2"]} yields [p1, p2].
                    final String item = (String)pass.get(i);
                    passList.add(i, item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
