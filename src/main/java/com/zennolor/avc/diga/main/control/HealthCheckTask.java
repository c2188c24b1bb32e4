/*
 * Runs an HTTP health check off the UI thread and reports it to a listener as a code.
 * doInBackground calls checkHealth, which sends a GET to a fixed path on the host from
 * UrlConstants.getNatCheck1Url and counts only the exact body "Health check OK" as healthy;
 * onPostExecute then maps true to 1 and false to 2 for HealthCheckListener.onResult.
 */
package com.zennolor.avc.diga.main.control;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.util.UrlConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ﾍﾙｽﾁｪｯｸのAsyncTaskｸﾗｽ
 * 
 */
public class HealthCheckTask extends AsyncTask<String, Void, Boolean>{
	// 戻り値に対するﾘｽﾅｰ
	public interface HealthCheckListener {
		/**
		 * 取得結果のﾘｽﾅｰ
		 * 
		 * @param errCode 取得結果
		 */
		public void onResult(int errCode);
	}

	private static int port = 10180;
	private HealthCheckListener listener = null;

	public HealthCheckTask(HealthCheckListener listener) {
		this.listener = listener;
	}

	/** ﾍﾙｽﾁｪｯｸ
	 * @param params NONE
	 * @return ﾍﾙｽﾁｪｯｸ結果
	 */
	private boolean checkHealth(String... params) {
		HttpURLConnection conn = null;

		try {
			String url = UrlConstants.getNatCheck1Url();
			URL u = new URL(url + ":" + port + "/p2pchk/servlet/healthcheck");
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);

			// getResponseCode gives -1 when the reply is not valid HTTP; error statuses such as
			// 404 instead make getInputStream throw, and the catch turns that into false.
			int resCode = conn.getResponseCode();
			if (resCode == -1) {
				// 応答が取得できなければ処理を抜ける
				return false;
			}
			InputStream is = conn.getInputStream();
			if (null != is) {
				byte[] buf = new byte[512];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (-1 != (len = is.read(buf))) {
					baos.write(buf, 0, len);
				}
				// Decoded with the platform default charset and compared exactly, so a trailing
				// newline makes the check fail.
				String str = new String(baos.toByteArray());
				baos.close();

				if (str.equals("Health check OK")) {
					return true;
				} else {
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}

		// Reached after an exception or a null stream, both counted as unhealthy.
		return false;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return checkHealth(params);
	}

	@Override
	protected void onPostExecute(Boolean result){
		super.onPostExecute(result);
		if (listener != null) {
			// ﾍﾙｽﾁｪｯｸ結果
			int errCode;
			if (!result){
				errCode = 2;
			} else {
				errCode = 1;
			}
			listener.onResult(errCode);
		}
	}
}
