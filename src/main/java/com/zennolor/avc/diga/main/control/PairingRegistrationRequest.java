/*
 * Builds and parses one pairing-registration request to a host's regist_pairing_info.cgi. The
 * constructor reads the device ID, server name, one-time key and model name from MOJApplication
 * and sets the URL, a 30-second timeout, the user agent and the form fields on ApiTask.
 * parseResponse later reads the X-MEI-RESULT header and the comma-separated body into a
 * PairingRegistrationResult.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.os.Build;

import com.zennolor.avc.diga.main.MOJApplication;

import java.util.ArrayList;

/**
 * ペアリング登録依頼
 * 
 */
public class PairingRegistrationRequest extends ApiTask {
	
	/** ペアリング登録依頼結果 */
	public class PairingRegistrationResult extends ApiResult {
		public String status;
		public String deviceId;
		public String deviceName;
		public String oneTimeKey;
	}
	
	/** 1ﾜﾝﾀｲﾑｷｰ */
	private String oneTimeKey = null;;
	/** 端末名 */
	private String deviceName = null;
	/** 端末ID */
	private String deviceId = null;
	/** 端末ﾀｲﾌﾟ */
	private String deviceType = null;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param callback コールバック
	 * @param host 接続先ホスト
	 * @param port 接続先ポート
	 * @param data コールバック(callback)に渡したいデータがある場合に指定
	 */
	public PairingRegistrationRequest(Context context, Callback callback, boolean isUsModel, String host, String port, Object data) {
		super(context, callback, data);
		
		// The context passed in must be the MOJApplication instance, or this cast throws
		// ClassCastException.
		MOJApplication mojApplication = (MOJApplication)context;
		String deviceUdn = mojApplication.getDispDeviceId();
		String deviceName = Build.DEVICE;
		String udnName = mojApplication.getServerName();
		String areaCode = mojApplication.getOneTimeKey();
		String modelName = mojApplication.getModelName();
		
		// URLを設定
		String url = "http://" + host + ":" + port + "/cgi-bin/regist_pairing_info.cgi";
		super.setUrl(url);
		super.setTimeout(30 * 1000);
		super.setUserAgent("MEI-LAN-REMOTE-CALL");
		super.addFormField("SID", "100");
		super.addFormField("cDEVID", deviceUdn);
		super.addFormField("cDEVNAME", deviceName);
		super.addFormField("cIDU", udnName);

		// The same cONETIMEKEY field carries the model name for US models and the getOneTimeKey
		// value otherwise.
		if (isUsModel) {
			super.addFormField("cONETIMEKEY", modelName);
		} else {
			super.addFormField("cONETIMEKEY", areaCode);
		}
	}
	
	@Override
	protected ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
		PairingRegistrationResult result = new PairingRegistrationResult();
		// Stays "NG" unless an X-MEI-RESULT header equal to "OK" comes with a non-null body that
		// parses.
		result.status = "NG";
		
		try{
			for (int i = 0; i < headers.size(); i++) {
				if (headers.get(i).getName().equals("X-MEI-RESULT")) {
					if (headers.get(i).getValue().equals("OK")) {
						if (body != null) {
							// The body needs at least four comma-separated fields; fewer throws
							// ArrayIndexOutOfBoundsException before any result field is set, and
							// the empty catch leaves status "NG". Trailing empty strings are
							// dropped, so "a,b,c," yields only three fields.
							String[] sRecord = body.split(",");
							deviceId = sRecord[0];
							deviceName = sRecord[1];
							deviceType = sRecord[2];
							oneTimeKey = sRecord[3];
							result.status = deviceId;
							result.deviceId = deviceName;
							result.deviceName = deviceType;
							result.oneTimeKey = oneTimeKey;
						}
					}
				}
			}
		}
		catch(Exception e){
		}
		
		return result;
	}
}
