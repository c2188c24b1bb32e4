/*
 * Ends the event session with the renderer: it calls unsubscribeDmcEvents on a worker thread and
 * reports a status code, together with the caller's opaque tag, on the main thread. The
 * constructor takes the DlnaManager from the application context, so the context passed in must be
 * the MOJApplication.
 */
package com.zennolor.avc.diga.main.dlna;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaManager;

/**
 * Runs the ready check on a background thread and hands the status and the caller's tag back on
 * the main thread.
 */
public class SessionEndTask extends AsyncTask<Void, Void, Integer> {
    public interface SessionEndCallback {
        void onResult(int status, Object tag);
    }
    
    /**
     * Read before any native call; when it is true, doInBackground returns 1 and does not
     * unsubscribe.
     */
    private boolean cancelled = false;
    
    private DlnaManager session = null;
    /**
     * Opaque to the task and returned unchanged with the result, so a caller can match the result
     * to its request.
     */
    private Object tag = null;
    private SessionEndCallback callback = null;
    
    public SessionEndTask(Context context, Object tag, SessionEndCallback callback) {
        session = ((MOJApplication)context).getDlnaManager();
        this.tag = tag;
        this.callback = callback;
    }
    @Override
    protected synchronized Integer doInBackground(Void... params) {
        if (cancelled) {
            return 1;
        }
        // Any nonzero result from unsubscribeDmcEvents becomes 7, so a completed check only ever reports
        // 0 or 7.
        int ready = session.unsubscribeDmcEvents();
        
        if (ready == 0) {
            return 0;
        } else {
            return 7;
        }
    }
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // doInBackground never returns null, so unboxing result into the int parameter cannot
        // fail.
        callback.onResult(result, tag);
    }
}
