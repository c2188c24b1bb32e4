/*
 * Fetches one thumbnail through the application's DlnaManager on a background thread and reports
 * it on the UI thread through a Callback. doInBackground stores the bytes in data, and
 * onPostExecute passes them, or null after cancel, together with the caller's tag.
 */
package com.zennolor.avc.diga.main.bridge;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaManager;

/**
 * Runs one getDtcpThumbnail call in the background and hands the resulting bytes to the callback on
 * completion.
 */
public class RequestTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Static, so getDtcpThumbnail calls from all RequestTask instances run one at a time.
     */
    private static final Object  LOCK     = new Object();
    private Callback             callback = null;

    private DlnaManager			 session  = null;
    /**
     * Volatile because cancel may run on a different thread from doInBackground; it is checked
     * before fetching and again in onPostExecute, so cancelling during a fetch still delivers null
     * to the callback.
     */
    private volatile boolean	 cancelled= false;
    private byte[] 				 data     = null;

    private int				     type     = 0;
    private String				 deviceId = null;
    private String				 url      = null;
    private String				 user     = null;
    private Object				 tag	  = null;

    public RequestTask(Context activity, int type, String deviceId, String url, String user, Object tag, Callback cb) {
        this.type = type;
        this.deviceId = deviceId;
        this.url = url;
        this.user = user;
        this.tag = tag;
        callback = cb;

        // The cast throws ClassCastException unless activity is the MOJApplication instance.
        session = ((MOJApplication)activity).getDlnaManager();
    }

    protected Integer doInBackground(Void... info) {
        synchronized (LOCK) {

            if (cancelled)
                return 0;

            data = session.getDtcpThumbnail(type, deviceId, url, user);
        }

        return 0;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void onPostExecute(Integer info) {
        super.onPostExecute(info);

        if (cancelled)
            callback.onComplete(this, null, tag);
        else
            callback.onComplete(this, data, tag);
    }


    public interface Callback {
        void onComplete(RequestTask task, byte[] data, Object tag);
    }

}
