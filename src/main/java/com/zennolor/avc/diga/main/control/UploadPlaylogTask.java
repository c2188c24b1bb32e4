/*
 * Builds a playlog upload sent as form fields and reads the XML reply. The constructor gathers
 * content values from the record, turning nulls into empty strings, then builds the playlog XML
 * from them and registers it with the device fields on the ApiTask base. The server base URL
 * depends on the RequestManager's network mode when the task is constructed. When the reply
 * arrives, the overriding parseResponse runs the XML parser, which fills the status and error
 * fields, and then copies them into an UploadResult and a JSONObject.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UploadPlaylogTask extends ApiTask {

	private static final String TAG = "L";

	private final String rvLogUpPath = "api/2015-04-24/rvlogup.do";
	private final String requestUrl;

	/**
	 * Filled by parseResponse(String) and read right after by the override; a field stays null if
	 * the reply lacks its tag.
	 */
	private String status = null;
	private String errorCode = null;
	private String errorMessage = null;

	private String dmsDeviceId = null;
	private String diskId = null;
	private String contentInfo = null;

	private String memId = null;
	private String appDeviceId = null;
	private String contentId = null;
	private String requestId = null;
	private String resumePoint = null;
	private String outputObject = null;

	final String dmsDeviceIdTag = "dmsdeviceid";

	public class UploadResult extends ApiResult {
		public String status;
		public String errorCode;
		public String errorMessage;
		public JSONObject body;
	}

	/**
	 * JSONObject.put with a null value removes the key, so the body holds only the keys whose tags
	 * the reply contained; the headers are not read.
	 */
	@Override
	protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
		UploadResult ret = new UploadResult();

		parseResponse(body);
		ret.status = this.status;
		ret.errorCode = this.errorCode;
		ret.errorMessage = this.errorMessage;
		ret.body = new JSONObject();
		try {
			ret.body.put("status", this.status);
			ret.body.put("error_code", this.errorCode);
			ret.body.put("error_msg", this.errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public UploadPlaylogTask(Context context, Callback callback, String reserveId,
			ArrayList<PlayLogEntry> logs, CommandHandler.ContentParams record, JsonParams params, Object custom) {
		// context must be the MOJApplication, and record and params must be non-null, since all
		// three are used without checks.
		super(context, callback, custom);
		MOJApplication app = (MOJApplication)context;
		// The mode is read only once here, so a later setNetworkDirect does not change this task's
		// URL.
		requestUrl = (app.getRequestManager().isNetworkDirect() ? app.getRvLogUpUrl() : app.getRvLogUpOsUrl()) + rvLogUpPath;

		// null fields are sent as empty strings
		contentInfo = (record.date == null ? "" : record.date) + ",";
		// contentInfo always holds five commas, e.g. date "a" with the rest null gives
		// "a,,,,,".
		contentInfo += (record.networkId == null ? "" : record.networkId) + ",";
		contentInfo += (record.tsId == null ? "" : record.tsId) + ",";
		contentInfo += (record.serviceId == null ? "" : record.serviceId) + ",";
		contentInfo += (record.input == null ? "" : record.input) + ",";
		contentInfo += (record.physicalCh == null ? "" : record.physicalCh);
		dmsDeviceId = record.deviceId16 == null ? "" : record.deviceId16;
		diskId = record.diskId == null ? "" : record.diskId;
		memId = record.memId == null ? "" : record.memId;
		appDeviceId = ((MOJApplication) context.getApplicationContext()).getDispDeviceId();
		contentId = record.contentId == null ? "" : record.contentId;
		requestId = record.requestId == null ? "" : record.requestId;

		if (reserveId != null) {
			// Truncates the millisecond value to whole seconds; 90500 ms gives "90". Without a
			// reserveId resumePoint stays null, which picks the other service code and leaves out
			// the resumepoint element.
			long ret = Utils.parseTimeToMillis(reserveId);
			resumePoint = String.valueOf(ret / 1000);
		}

		// outputObject is the last value buildPlaylogXml reads, so every field must be set before
		// the XML is built below.
		outputObject = params.toString();

		// xml data
		String playlogXml = buildPlaylogXml(logs);

		String modelName = Build.MODEL;
		String areaCode = Locale.getDefault().toString();

		// request parameters
		super.setUrl(requestUrl);
		// The XML travels as the single playlog form field; areacode is the default locale string
		// such as "ja_JP", and modelname is the device model.
		super.addFormField("deviceid", appDeviceId);
		super.addFormField("areacode", areaCode);
		super.addFormField("modelname", modelName);
		super.addFormField("devicetype", "remoview2014");
		super.addFormField("devicepass", "YOUR_DEVICE_PASS");
		super.addFormField("playlog", playlogXml);
		// 30 000 ms timeout handed to the base task.
		super.setTimeout(30 * 1000);
	}

	/**
	 * Returns the document text, or null if the serializer throws IOException.
	 */
	public String buildPlaylogXml(ArrayList<PlayLogEntry> playlogs) {

		XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			xml.setOutput(writer);

			xml.startDocument("utf-8", null);

			xml.startTag("", "request");

				xml.startTag("", "servicecode");
				// The service code depends only on whether a resume point was set.
				xml.text(resumePoint != null ? "00010001" : "00000000");
				xml.endTag("", "servicecode");

				// playlogs
				xml.startTag("", "playlogs");
					// The playlogs block always has id 1 and one program element.
					xml.attribute(null, "id", "1");

					xml.startTag("", "program");
						xml.startTag("", "dmsdeviceid");
						// The constructor leaves these fields as empty strings, not null, so the
						// checks matter only for other callers; an empty value writes an empty
						// element.
						if (dmsDeviceId != null) {
							xml.text(dmsDeviceId);
						}
						xml.endTag("", "dmsdeviceid");

						xml.startTag("", "diskid");
						if (diskId != null) {
							xml.text(diskId);
						}
						xml.endTag("", "diskid");

						xml.startTag("", "contentinfo");
						if (contentInfo != null) {
							xml.text(contentInfo);
						}
						xml.endTag("", "contentinfo");
					xml.endTag("", "program");

					// A null list writes an action count of 0 and no action logs; otherwise the
					// count equals the list size.
					if (playlogs != null) {
						xml.startTag("", "actioncnt");
						xml.text(String.valueOf(playlogs.size()));
						xml.endTag("", "actioncnt");

						for (int i = 0; i < playlogs.size(); i++) {
							xml.startTag("", "actionlogs");
							// Action log ids count from 1, so three entries get ids 1, 2 and 3.
							xml.attribute(null, "id", String.valueOf(i + 1));

								xml.startTag("", "time");
								xml.text(playlogs.get(i).getStartTime() + "," + playlogs.get(i).getEndTime());
								xml.endTag("", "time");

								xml.startTag("", "action");
								// Zero-pads the action to two digits, so 5 becomes "05".
								xml.text(String.format("%02d", playlogs.get(i).getAction()));
								xml.endTag("", "action");

							xml.endTag("", "actionlogs");
						}
					} else {
						xml.startTag("", "actioncnt");
						xml.text("0");
						xml.endTag("", "actioncnt");
					}

				xml.endTag("", "playlogs");

				// data
				xml.startTag("", "data");
					xml.startTag("", "memid");
					if (memId != null) {
						xml.text(memId);
					}
					xml.endTag("", "memid");

					xml.startTag("", "apldeviceid");
					if (appDeviceId != null) {
						xml.text(appDeviceId);
					}
					xml.endTag("", "apldeviceid");

					xml.startTag("", "contentid");
					if (contentId != null) {
						xml.text(contentId);
					}
					xml.endTag("", "contentid");

					xml.startTag("", "requestid");
					if (requestId != null) {
						xml.text(requestId);
					}
					xml.endTag("", "requestid");

					// servicecodeに値が入っている時だけ設定され
					if (resumePoint != null) {
						xml.startTag("", "resumepoint");
						xml.text(resumePoint);
						xml.endTag("", "resumepoint");
					}

					xml.startTag("", "outputobject");
					if (outputObject != null) {
						xml.text(outputObject);
					}
					xml.endTag("", "outputobject");

				xml.endTag("", "data");

			xml.endTag("", "request");

			xml.endDocument();

			return writer.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Scans every start tag in the document and keeps the text of status, error_code and
	 * error_msg, matching names without regard to case; a later tag with the same name overwrites
	 * an earlier one.
	 */
	public void parseResponse(String xml) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// If the input cannot be set, the fields keep their previous values, which are null
			// for a new task.
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			DebugLog.logDebug(TAG, "Parse Error:" + xml);
			return;
		}
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("status")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following next() moves past it.
						status = parser.nextText();
					} else if (tagName.equalsIgnoreCase("error_code")) {
						errorCode = parser.nextText();
					} else if (tagName.equalsIgnoreCase("error_msg")) {
						errorMessage = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error stops the scan but keeps any values read before it.
			DebugLog.logDebug(TAG, "XmlPullParserException text is empty?" + e);
		} catch (IOException e) {
			DebugLog.logDebug(TAG, "IOException");
		}
	}
}
