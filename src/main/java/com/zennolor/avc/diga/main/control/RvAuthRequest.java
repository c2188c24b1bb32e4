/*
 * Builds the authenticated POST for device authentication and parses its XML reply, including a
 * list of recorders, into an RvAuthResult. The constructor fixes the URL, query, Basic header,
 * deviceid form field and timeout. ApiTask sends it and calls parseResponse, which runs parseXml
 * and returns the result only if a status element was read. A nested loop consumes each machine
 * element up to its end tag, collecting recorders in reply order.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 端末認証リクエスト
 * <p>
 * Authenticates this app (by its device secret and device id) at the RV service once the device
 * id is known, and returns the account's start URL, the model name and the registered recorders.
 * <pre>
 * POST {getRvBaseUrl()}dc/api/2014-06-09/rvauth.do?devicetype=remoview2014&amp;devicepass=DEVICE_PASS_PLACEHOLDER
 * Authorization: Basic base64(decrypted device secret)
 * form: deviceid (getDispDeviceId())
 *
 * reply XML: &lt;status&gt;OK|NG&lt;/status&gt; &lt;error_code/&gt; &lt;error_msg/&gt;
 *   &lt;url&gt; the account's start URL, &lt;modelname&gt;, &lt;customer_id&gt;,
 *   repeated &lt;machine&gt;&lt;cname/&gt;&lt;machine_id/&gt;&lt;pairing_limit/&gt;&lt;/machine&gt; as in pairingrefer.do
 * </pre>
 */
public class RvAuthRequest extends ApiTask {
    private static final String TAG = "RvAuthRequest";
    private final String path = "dc/api/2014-06-09/rvauth.do";
    private final String url;
    /**
     * Filled in place. Because deviceRecords starts empty, a reply with no machine elements yields
     * an empty list rather than null.
     */
    private RvAuthResult parsed = new RvAuthResult();

    public RvAuthRequest(Context context, ApiTask.Callback callback, Object extra) {
        super( context, callback, extra );

        MOJApplication application = ((MOJApplication)context);
        // The plain secret exists only here, to build the Authorization header.
        String deviceSecret = application.decryptValue(application.getEncDeviceId());

        url = application.getRvBaseUrl() + path;
        super.setUrl(url);
        super.addQueryParam( "devicetype", "remoview2014" );
        super.addQueryParam( "devicepass", "DEVICE_PASS_PLACEHOLDER" );

        super.addHeader("Authorization", "Basic " +
                Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));

        // Only the display device id goes in the form; the secret travels in the header.
        super.addFormField( "deviceid", application.getDispDeviceId() );

        super.setTimeout( 10000 );
    }

    /**
     * パースした後の結果を保持するクラス
     */
    public class RvAuthResult extends ApiTask.ApiResult {
        public String resultCode;
        public String errorCode;
        public String errorMessage;
        public String url;
        public String modelName;
        public String customerId;
        /**
         * Initialised at construction, so parseXml can append to it without a null check.
         */
        public ArrayList<DeviceRecord> deviceRecords = new ArrayList<DeviceRecord>();
    }

    /**
     * パースの成功結果の処理
     */
    @Override
    protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
        parseXml(body);
        // A reply without a status is not one of ours: ApiTask reports it as a failure.
        return parsed.resultCode != null ? parsed : null;
    }

    /**
     * XMLをパースする
     */
    public void parseXml(String body) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // Holds the record being built. A new one replaces it for each machine element.
        DeviceRecord machine = null;

        try {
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
                    if (name.equalsIgnoreCase("status")) {
                        parsed.resultCode = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_code")) {
                        parsed.errorCode = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_msg")) {
                        parsed.errorMessage = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("url")) {
                        parsed.url = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("modelname")) {
                        parsed.modelName = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("customer_id")) {
                        parsed.customerId = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("machine")) {
                        // The inner loop reads this machine's children up to its end tag, so the
                        // outer loop never sees those children.
                        machine = new DeviceRecord();
                        eventType = xmlPullParser.next();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                name = xmlPullParser.getName();
                                if (name.equalsIgnoreCase("cname")) {
                                    // A child missing from the reply leaves that field of the
                                    // record unset.
                                    machine.deviceId = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase("machine_id")) {
                                    machine.deviceName = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase("pairing_limit")) {
                                    machine.deviceAddress = xmlPullParser.nextText();
                                }
                            }
                            // Checked after the child branches: nextText stops on the child's own
                            // end tag, so only the machine end tag can match here.
                            if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equalsIgnoreCase("machine")) {
                                break;
                            }
                            eventType = xmlPullParser.next();
                        }
                        // Appended after its children are read, which keeps records in reply
                        // order.
                        parsed.deviceRecords.add(machine);
                    }
                }
                // After a machine this steps past its end tag. After other elements it steps past
                // the end tag where nextText stopped.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException x) {
            // Malformed XML ends parsing, but the records and fields already read stay in parsed.
            DebugLog.logDebug(TAG, "XmlPullParserException text is empty?" + x);
        } catch (IOException e) {
            DebugLog.logDebug(TAG, "IOException");
        }
    }
}
