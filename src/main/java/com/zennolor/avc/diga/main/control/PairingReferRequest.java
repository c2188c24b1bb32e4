/*
 * Queries an endpoint under the getRvBaseUrl address with two fixed query parameters and no body,
 * then parses the XML reply into status, error fields and a list of DeviceRecord entries. parseXml
 * walks the document with a pull parser and fills fields, which parseResponse copies into a
 * PairingReferResult. parseResponse never returns null, so the callback gets task status 1
 * whenever the HTTP step succeeded and must check status itself.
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

public class PairingReferRequest extends ApiTask {
	private static final String TAG = "i";
	private final String path = "dc/api/2014-06-09/pairingrefer.do";
	private String status = null;
	private String errorCode = null;
	private String errorMsg = null;
	private ArrayList<DeviceRecord> machines = new ArrayList<DeviceRecord>();
	private final String url;

	public PairingReferRequest( Context context, ApiTask.Callback callback, Object extra ) {
		super( context, callback, extra );

		MOJApplication application = ((MOJApplication)context);
		String deviceSecret = application.decryptValue(application.getEncDeviceId());

		url = application.getRvBaseUrl() + path;
		super.setUrl(url);
		// HttpClient appends these parameters to the URL, and with no body the POST is sent
		// without output.
		super.addQueryParam( "devicetype", "remoview2014" );
		super.addQueryParam( "devicepass", "DEVICE_PASS_PLACEHOLDER" );

		super.setTimeout( 10000 );

		super.addHeader("Authorization", "Basic " +
				Base64.encodeToString(deviceSecret.getBytes(), Base64.NO_WRAP));
	}


    /**
     * パースの成功結果の処理
     */
	@Override
	protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
		PairingReferResult result = new PairingReferResult();
		// machines is not cleared here, so each call appends to the same list.
		parseXml(body);
		result.status = status;
		result.errorCode = errorCode;
		result.errorMsg = errorMsg;
		result.machines = machines;

		return result;
	}

    /**
     * XMLをパースする
     */
	public void parseXml(String body) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		DeviceRecord machine = null;

		try {

		    // If the input cannot be set, every field stays null and machines stays empty.
		    xmlPullParser.setInput(new StringReader(body));
		} catch (XmlPullParserException x) {
			DebugLog.logDebug(TAG, "Parse Error:" + body);
		    return;
		}
		try {
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    if (name.equalsIgnoreCase("status")) {
                        // Tag names match case-insensitively, and nextText leaves the parser on
                        // the matching end tag.
                        status = xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_code")) {
                        errorCode= xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("error_msg")) {
                        errorMsg= xmlPullParser.nextText();
                    } else if (name.equalsIgnoreCase("machine")) {
                        // A machine element starts a nested loop that reads its children until
                        // </machine>. For example,
                        // <machine><cname>A</cname><machine_id>B</machine_id></machine> gives
                        // deviceId A, deviceName B and no deviceAddress.
                        machine = new DeviceRecord();
                        eventType = xmlPullParser.next();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch( eventType ) {
                            case XmlPullParser.START_TAG:
                                name = xmlPullParser.getName();
                                if( name.equalsIgnoreCase("cname") ) {
                                    machine.deviceId = xmlPullParser.nextText();
                                } else if( name.equalsIgnoreCase("machine_id") ) {
                                    machine.deviceName = xmlPullParser.nextText();
                                } else if( name.equalsIgnoreCase("pairing_limit") ) {
                                    machine.deviceAddress = xmlPullParser.nextText();
                                }
                                // Children other than cname, machine_id and pairing_limit are
                                // skipped along with their text.
                                break;
                            }

                            if( eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equalsIgnoreCase("machine") ) {
                                // This break leaves the inner while loop rather than a switch, so
                                // the outer loop resumes after </machine>.
                                break;
                            }
                            eventType = xmlPullParser.next();
                        }
                        // machineの終了タグまたは文書の終わりで追加する
                        machines.add(machine);
                    }
                    break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException x) {
			// A malformed document keeps whatever was parsed before the error.
			DebugLog.logDebug(TAG, "XmlPullParserException text is empty?" + x);
		} catch (IOException e) {
			DebugLog.logDebug(TAG, "IOException");
		}
	}

    /**
     * パースした後の結果を保持するクラス
     */
	public class PairingReferResult extends ApiTask.ApiResult {
		public String status;
		public String errorCode;
		public String errorMsg;
		public ArrayList<DeviceRecord> machines;
	}

}
