/*
 * Seeks playback to a given time on a worker thread. doInBackground parses the seconds string,
 * multiplies it by 1000, formats the value with Utils.formatDuration, and sends the result to
 * seekDmc through the application's DlnaManager. A bad number, a failed seek and success each set
 * their own status and result code. onPostExecute then hands those fields and the item to the
 * callback on the main thread.
 */
package com.zennolor.avc.diga.main.dlna;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.utility.Utils;

/**
 * Params in order: the time in whole seconds as a string, the request item, the callback.
 */
class TimeSeekTask extends AsyncTask<Object, Void, Void> {
    final PlaybackController controller;
    
    JsonParams item;
    PlaybackController.Callback callback;
    String status;
    String resultCode;

    TimeSeekTask(PlaybackController controller) {
        super();
        this.controller = controller;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        callback.onResult(status, resultCode, item);
    }
    @Override
    protected Void doInBackground(Object... params) {
        // The count is checked before any cast; a wrong count reports 3000000002 and no seek is
        // sent.
        if (params.length != 3) {
            status = "error";
            resultCode = "3000000002";
            return null;
        }
        
        // Expected as a String, because a non-String first param makes this cast throw
        // ClassCastException.
        String val = (String)params[0];
        item = (JsonParams)params[1];
        callback = (PlaybackController.Callback)params[2];
        
        String time;
        // Non-numeric text is reported as 1000000002 instead of escaping the task; for example
        // "90" becomes 90000 before it is formatted.
        try {
            // A null string also fails to parse here, so it reports 1000000002 as well.
            time = Utils.formatDuration(Integer.valueOf(val) * 1000);
        } catch (Exception e) {
            status = "error";
            resultCode = "1000000002";
            return null;
        }
        int ret = ((MOJApplication)controller.context).getDlnaManager().seekDmc(String.valueOf(time));
        // A negative return from seekDmc is reported as 3000000011.
        if (ret < 0) {
            status = "error";
            resultCode = "3000000011";
        } else {
            status = "success";
            resultCode = "0000000000";
        }
        
        return null;
    }
}
