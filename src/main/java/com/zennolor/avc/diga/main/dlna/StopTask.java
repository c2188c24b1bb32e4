/*
 * Stops playback on the renderer from a worker thread and reports back on the main thread.
 * doInBackground takes the item and callback from its params, calls stopDmc through the
 * application's DlnaManager, and records a status and result code. onPostExecute passes them, with
 * the item, to the callback. The per-request fields mean an instance is used for a single request.
 */
package com.zennolor.avc.diga.main.dlna;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;

/**
 * Expects exactly two params, in order: the request item, then the callback.
 */
class StopTask extends AsyncTask<Object, Void, Void> {
    final PlaybackController controller;
    
    JsonParams item;
    PlaybackController.Callback callback;
    String status;
    String resultCode;

    StopTask(PlaybackController controller) {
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
        // A wrong param count reports 3000000002 before any cast is attempted.
        if (params.length != 2) {
            status = "error";
            resultCode = "3000000002";
            return null;
        }
        
        item = (JsonParams)params[0];
        callback = (PlaybackController.Callback)params[1];
        
        // The context must be the MOJApplication for this cast to succeed; stopDmc runs on the
        // worker thread.
        int ret = ((MOJApplication)controller.context).getDlnaManager().stopDmc();
        // Only a negative value counts as failure (3000000011); zero and above report success.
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
