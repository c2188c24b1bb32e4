/*
 * Builds the pairing-information POST in the constructor and reads the XML reply into an
 * RvPairingInfoResult for ApiTask to hand to its callback. Request setup matches RvLoginRequest
 * except for the single deviceid form field, and the parser is the same flat walk over tags, with
 * no nested elements.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ペアリング情報参照リクエスト
 * <p>
 * Fetches this app's pairing information from the RV service. PairingInfoCallback reports it.
 * <pre>
 * POST {getRvBaseUrl()}dc/api/2014-06-09/pairinginfo.do?devicetype=remoview2014&amp;devicepass=DEVICE_PASS_PLACEHOLDER
 * Authorization: Basic base64(decrypted device secret)
 * form: deviceid (getDispDeviceId())
 *
 * reply XML: &lt;status&gt;OK|NG&lt;/status&gt; &lt;error_code/&gt; &lt;error_msg/&gt;
 *   &lt;pairing_info&gt; the pairing information
 * </pre>
 */
public class RvPairingInfoRequest extends ApiTask {
    private static final String TAG = "RvPairingInfoRequest";
    private final String path = "dc/api/2014-06-09/pairinginfo.do";
    private final String url;
    /**
     * Filled in place by parseXml; a second call overwrites its fields.
     */
    private RvPairingInfoResult parsed = new RvPairingInfoResult();

    public RvPairingInfoRequest(Context context, ApiTask.Callback callback, Object extra) {
        super( context, callback, extra );

        MOJApplication application = ((MOJApplication)context);
        String deviceSecret = application.decryptValue(application.getEncDeviceId());

        // The base URL must end with a slash, since path starts without one.
        url = application.getRvBaseUrl() + path;
        super.setUrl(url);
        super.addQueryParam( "devicetype", "remoview2014" );
        super.addQueryParam( "devicepass", "DEVICE_PASS_PLACEHOLDER" );

        // NO_WRAP keeps the encoded secret on one line, so the header value holds no newline.
        super.addHeader("Authorization", "Basic " +
                Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        super.addFormField( "deviceid", application.getDispDeviceId() );

        super.setTimeout( 10000 );
    }

    /**
     * パースした後の結果を保持するクラス
     */
    public class RvPairingInfoResult extends ApiTask.ApiResult {
        public String status;
        public String errorCode;
        public String errorMessage;
        public String pairingInfo;
    }

    /**
     * パースの成功結果の処理
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        parseXml(body);
        // A reply without a status is not one of ours: ApiTask reports it as a failure.
        return parsed.status != null ? parsed : null;
    }

    /**
     * XMLをパースする
     */
    public void parseXml(String body) {
        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {
            // A body that cannot be set as input leaves status null, so parseResponse returns
            // null.
            xmlPullParser.setInput(new StringReader(body));
        } catch (XmlPullParserException x) {
            DebugLog.logDebug(TAG, "Parse Error:" + body);
            return;
        }
        try {
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xmlPullParser.getName();
                    // Tags match case-insensitively at any depth, and the last occurrence wins.
                    // pairing_info is read as plain text, so markup inside it makes nextText()
                    // throw.
                    if (name.equalsIgnoreCase("status")) {
                        parsed.status = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_code")) {
                        parsed.errorCode = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_msg")) {
                        parsed.errorMessage = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("pairing_info")) {
                        parsed.pairingInfo = xmlPullParser.nextText();
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException x) {
            DebugLog.logDebug(TAG, "XmlPullParserException text is empty?" + x);
        } catch (IOException e) {
            DebugLog.logDebug(TAG, "IOException");
        }
    }
}
