/*
 * Runs one configured HTTP request on a background thread and reports the outcome through a
 * Callback once it finishes. Subclasses set up the shared HttpClient in their constructors through
 * the protected setters, and the task is then executed once. doInBackground calls
 * HttpClient.execute and keeps the status, headers and body in fields. onPostExecute hands the
 * headers and body to the subclass's parseResponse. The callback then receives a task status (1
 * parsed, 2 failed, 3 stopped), the transport result code, the HTTP status, the parsed result and
 * the extra object given to the constructor.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 *  単一httpタスクに対応するためのAsyncTask
 *
 */
public class ApiTask extends AsyncTask<String, Void, Boolean> {

	private Context context = null;
	private Object extra = null;
	private Callback callback = null;
	private HttpClient client = null;
	/**
	 * Set only by stopRequest and read only in onPostExecute, so it never interrupts a request
	 * that is already running.
	 */
	private boolean cancelled; // タスクがキャンセルされているかを保持する

	/**
	 * Copied from HttpClient.HttpResponse.resultCode (0 to 4), set to 2 when no response object
	 * comes back, and set to 4 when parsing fails.
	 */
	private int resultCode = 0;
	private int httpStatus = 0;
	private ArrayList<NameValue> resultHeaders = new ArrayList<NameValue>();
	private String resultBody = null;

    public ApiTask(Context context, ApiTask.Callback callback, Object extra) {
        this.context = context;
        this.callback = callback;
        this.extra = extra;
        client = new HttpClient();
    }

    /**
	 * 結果把握のインターフェース
	 */
	public interface Callback {
		/**
		* 結果把握の関数<br>
		* Subtaskの結果が把握した後、呼ばれる関数。
		*/
		void onResponse(int taskStatus, int resultCode, int httpStatus, ApiTask.ApiResult result, Object extra);
	}

	protected ApiTask.ApiResult parseResponse(ArrayList<NameValue> headers, String body) {
		// Subclasses must override this, because the base version throws and onPostExecute calls
		// it on the main thread.
		throw new NullPointerException();
	}

	/**
	 * 現在実行中のタスクをキャンセル扱いにする
	 */
	public void stopRequest() {
		this.cancelled = true;
	}

	protected void setTimeout(int timeout) {
		client.setTimeout( timeout );
	}

	@Override
	protected Boolean doInBackground( String... unused ) {

		 Boolean result = true;
         HttpClient.HttpResponse response = client.execute( context );

         if( response != null ) {
             if( response.resultCode == 0 ) {
                 // On success the headers, body and status are kept for onPostExecute; on failure
                 // only the status and code are kept, so resultBody stays null.
                 resultHeaders = new ArrayList<NameValue>( response.headers );
                 resultBody = response.body;
                 httpStatus = response.httpStatus;
                 resultCode = response.resultCode;
             } else {
                 httpStatus = response.httpStatus;
                 result = false;
                 resultCode = response.resultCode;
             }
         } else {
             result = false;
             resultCode = 2;
             httpStatus = 0;
         }

         return result;
	}

	/**
	 * キャンセルになる場合の処理
	 */
	@Override
	protected void onCancelled() {}

	/**
	 * doInBackgroundの実行結果を処理する
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		ApiResult apiResult = null;
		int taskStatus = 0;

		super.onPostExecute(result);

		// With no callback the method returns here, and parseResponse never runs.
		if (callback == null) return;

		if (result) {
			if (!this.cancelled) {
				apiResult = parseResponse(resultHeaders, resultBody);
				if( apiResult != null ) {
				    taskStatus = 1;
				} else {
				    // A null parse result is reported as task status 2 with result code 4, for
				    // example when the reply body lacks a field that the subclass requires.
				    resultCode = 4;
				    taskStatus = 2;
				}
			} else {
				apiResult = null;
				taskStatus = 3;
			}
		} else {
			if( !this.cancelled ) {
				taskStatus = 2;
			} else {
				apiResult = null;
				taskStatus = 3;
			}
		}

		callback.onResponse(taskStatus, resultCode, httpStatus, apiResult, extra);
	}

	protected void setUserAgent( String value ) {
		client.setUserAgent( value );
	}

	protected void addHeader(String name, String value) {
		client.addHeader( name, value );
	}

	protected void setBody( JSONObject body ) {
		client.setBody( body );

	}

	protected void setUrl( String url ) {
		client.setUrl( url );
	}

    protected void addFormField( String key, String value ) {
        client.addFormField( key, value );
    }

    protected void addQueryParam( String key, String value ) {
        client.addQueryParam( key, value );
    }

    public class ApiResult {

	}

}
