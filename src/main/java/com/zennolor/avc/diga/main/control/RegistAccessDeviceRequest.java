/*
 * Posts form fields over plain HTTP to a CGI on a device at a given address and port, and reads a
 * comma-separated reply when the X-MEI-RESULT header is OK. The password is sent only as the value
 * returned by Utils.sha1Hex. The one-time key field and the hash field are left out when they are
 * null.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.ArrayList;

public class RegistAccessDeviceRequest extends ApiTask {
    private static final String logTag = PairingRegistrationRequest.class.getSimpleName();
    private String resultCode = null;
    private String resultValue = null;

    /**
     * コンストラクタ
     * <p>
     * 通信先アクセス端末登録リクエストの必要情報を構築する。
     *
     */
    public RegistAccessDeviceRequest( Context appContext, ApiTask.Callback callback, String ipAddr, String port, String password, Object requestId ) {
        super( appContext, callback, requestId );

        final MOJApplication application = (MOJApplication)appContext;
        final String region = application.getOneTimeKey();
        final String hash = Utils.sha1Hex(password);

        super.setUrl( "http://" + ipAddr + ":" + port + "/cgi-bin/regist_access_device_info.cgi" );

        // タイムアウト 30[s]
        super.setTimeout( 30 * 1000 );

        // A fixed user agent replaces the system-based default that HttpClient would otherwise
        // build.
        super.setUserAgent( "MEI-LAN-REMOTE-CALL" );

        // ボディを設定
        // SID=100 で固定
        super.addFormField( "SID", "100" );

        // ワンタイムキー
        if (region != null) {
            super.addFormField( "cONETIMEKEY", region );
        }

        // ハッシュ値 (生成できた場合のみ)
        if (hash != null) {
            super.addFormField("cHASH", hash);
        }

        super.addFormField( "cAPPINFO", "1" );
    }


    /**
     * パースした結果を保持するクラス
     */
    public class RegistAccessDeviceResult extends ApiTask.ApiResult{
                public String resultCode;
                public String resultValue;
    }

    /**
     * パースの成功結果の処理
     *
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        RegistAccessDeviceResult result = new RegistAccessDeviceResult();

        // Stays NG unless a matching header and a body with at least two comma-separated parts are
        // found.
        result.resultCode = "NG";

        try
        {
            for( int i = 0; i < headers.size(); i++ ) {
                // The header name and value are compared case-sensitively.
                if( headers.get(i).getName().equals("X-MEI-RESULT") && headers.get(i).getValue().equals("OK") && body != null) {
                    // HttpClient ends each line with \r\n, so a body 0,abc gives resultCode 0 and
                    // resultValue abc\r\n. Without a comma, arr[1] throws and result.resultCode
                    // stays NG.
                    final String[] arr = body.split(",");
                    resultCode = arr[0];
                    resultValue = arr[1];
                    result.resultCode = resultCode;
                    result.resultValue = resultValue;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
}
