/*
 * Uploads a byte array on a background thread as one multipart file part, and reports whether the
 * server answered HTTP 200. The target is the HTTPS base URL from UrlConstants with a fixed
 * servlet path added. The part's file name packs a timestamp, the device info fields and the
 * router number into one underscore-joined string. A boundary built from the current time
 * separates the part.
 */
package com.zennolor.avc.diga.main.control;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.p2pchk.msg.DeviceInfo;
import com.zennolor.avc.diga.main.util.UrlConstants;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LogUploadTask extends AsyncTask<String, Void, Boolean> {

	private byte[] fileData;
	private int routerNum;
	/**
	 * Joined to the base URL by plain string concatenation.
	 */
	private final String path = "/p2pchk/servlet/log/upload";

	private DeviceInfo deviceInfo = null;

	public LogUploadTask(byte[] fileData, DeviceInfo deviceInfo, int routerNum) {
		this.fileData = fileData;
		this.deviceInfo = deviceInfo;
		this.routerNum = routerNum;
	}

	/**
	 * AsyncTask calls this on a worker thread, and the upload's success flag becomes the task
	 * result.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return upload(params);
	}

	private String createBoundary() {

		long time = System.currentTimeMillis();
    	int seconds = (int) time / 1000;
    	int nanos = (int) (time % 1000) * 1000;

    	// The boundary is "----P2PCHK", then 16 upper-case hex digits of the seconds value, then 7
    	// decimal digits of the millisecond remainder times 1000; a remainder of 42 ms gives
    	// "0042000".
    	return String.format("----P2PCHK%016X%07d", seconds, nanos);
	}

	/**
	 * Joins the fields with underscores. "3" is a fixed second field and routerNum comes last.
	 */
	private String buildFileName(DeviceInfo res) {

		StringBuilder sb = new StringBuilder();

		appendField(sb, String.valueOf(System.currentTimeMillis()));
		appendField(sb, "3");
		appendField(sb, String.valueOf(res.getIp()));
		appendField(sb, String.valueOf(res.getCountry()));
		appendField(sb, String.valueOf(res.getFqdn()));
		appendField(sb, String.valueOf(res.getCarrier()));
		appendField(sb, String.valueOf(res.getDeviceId()));
		appendField(sb, String.valueOf(res.getModel()));
		appendField(sb, String.valueOf(res.getSend()));
		appendField(sb, String.valueOf(res.getDelta()));
		appendField(sb, String.valueOf(res.getRecv()));
		appendField(sb, String.valueOf(res.getIrca()));
		appendField(sb, String.valueOf(res.getNetwork()));
		appendField(sb, String.valueOf(routerNum));

		return sb.toString();
	}

	/**
	 * Puts an underscore before every field except the first and writes "XX" for an empty field,
	 * so an empty IP between "3" and a country "JP" yields "..._3_XX_JP..."; callers pass
	 * String.valueOf results, which are never null.
	 */
	private void appendField(StringBuilder sb, String str) {

		if (sb.length() > 0) {
			sb.append("_");
		}

		if (0 < str.length()) {
			sb.append(str);

		} else {
			sb.append("XX");
		}
	}

	private boolean upload(String... params) {

		try {
			URL url = new URL(UrlConstants.getNatCheck1HttpsUrl() + path);
			String boundary = createBoundary();

			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			// Output must be enabled and all headers set before getOutputStream connects the
			// request, because setRequestProperty is not allowed once connected.
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Connection", "close");
			connection.setConnectTimeout(30 * 1000);

			// The body is one form-data part named "file" with the built file name and an
			// octet-stream type, followed by the closing boundary with its trailing "--".
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

			// upload file
			dos.writeBytes("--" + boundary + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + buildFileName(this.deviceInfo) + "\"\r\n");
			dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			// Writes the raw file bytes unchanged, so fileData must be non-null.
			dos.write(fileData, 0, fileData.length);
			dos.writeBytes("\r\n");

			// end upload
			dos.writeBytes("--" + boundary + "--\r\n");

			// Closing the stream ends the request body before getResponseCode reads the server's
			// status.
			dos.close();

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			connection.setSSLSocketFactory(sc.getSocketFactory());

			// チェック Response code 200 成功
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any status other than 200, or any exception along the way, ends here with false, and the
		// only record is the printed stack trace.
		return false;
	}
}
