/*
 * Sets the renderer's mute state on a worker thread and reports the outcome on the main thread.
 * doInBackground casts the three params, calls setDmcMute with the Integer through the
 * application's DlnaManager, and turns the return value into a status and result code.
 * onPostExecute then passes those fields, along with the request item, to the callback. The fields
 * carry state from the worker thread to onPostExecute, so each instance serves exactly one
 * request.
 */
package com.zennolor.avc.diga.main.dlna;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;

/**
 * Params in order: an Integer value, the request item, the callback.
 */
class MuteSetTask extends AsyncTask<Object, Void, Void> {
    final PlaybackController controller;
    JsonParams item;
    PlaybackController.Callback callback;
    String status;
    String resultCode;

    MuteSetTask(PlaybackController controller) {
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
        // The param count is checked before any cast; a wrong count sets code 3000000002 and
        // setDmcMute is never called.
        if (params.length != 3) {
            status = "error";
            resultCode = "3000000002";
            return null;
        }
        
        // A first param that is not an Integer fails this cast.
        Integer val = (Integer)params[0];
        item = (JsonParams)params[1];
        callback = (PlaybackController.Callback)params[2];
        
        // The controller's context must be the MOJApplication instance, or this cast throws
        // ClassCastException on the worker thread.
        int ret = ((MOJApplication)controller.context).getDlnaManager().setDmcMute(val);
        // Only a negative return counts as failure (3000000011).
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
