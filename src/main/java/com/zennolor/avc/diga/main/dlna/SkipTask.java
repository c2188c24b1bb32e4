/*
 * Jumps playback to a chapter found from an Integer value and the controller's chapter list.
 * doInBackground reads the renderer's RelTime, converts it to whole seconds, and passes that as an
 * upper bound to findChapterTime along with the value and the controller's chapterList. It then
 * formats the chapter's time and seeks there with seekDmc. Each failure stops at its own step with
 * code 3000000011, and onPostExecute hands the status, code and item to the callback on the main
 * thread.
 */
package com.zennolor.avc.diga.main.dlna;

import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.dlna.dmp.DmpCommand;
import com.zennolor.avc.diga.main.utility.Utils;

/**
 * Params in order: an Integer value, the request item, the callback. The value is resolved against
 * the controller's chapterList before playback starts there.
 */
class SkipTask extends AsyncTask<Object, Void, Void> {
    final PlaybackController controller;
    
    JsonParams item;
    PlaybackController.Callback callback;
    String status;
    String resultCode;

    SkipTask(PlaybackController controller) {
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
        // The count is checked before any cast; a wrong count sets code 3000000002.
        if (params.length != 3) {
            status = "error";
            resultCode = "3000000002";
            return null;
        }
        
        // Passed to findChapterTime together with the duration bound computed below.
        Integer val = (Integer)params[0];
        item = (JsonParams)params[1];
        callback = (PlaybackController.Callback)params[2];
        
        // The RelTime string comes from the renderer, so this step needs the DLNA session to be
        // active.
        String duration = ((MOJApplication)controller.context).getDlnaManager().getDmcRelTime();
        // A null string means no total is available, reported as 3000000011.
        if (duration == null) {
            status = "error";
            resultCode = "3000000011";
            return null;
        }
        // Whole seconds, with the remainder dropped; for example 90500 becomes 90.
        int max = Utils.parseTimeToMillis(duration) / 1000;

        // skip refuses to start this task while controller.chapterList is null. A negative chapter time is
        // reported as 3000000011.
        int chapterTime = DmpCommand.findChapterTime(val, max, controller.chapterList);
        if (chapterTime < 0) {
            status = "error";
            resultCode = "3000000011";
            return null;
        }
        // The chapter time is in seconds and is multiplied by 1000 before formatting, mirroring the
        // division above.
        String time = Utils.formatDuration(chapterTime * 1000);
        // For example, a chapter time of 75 becomes 75000 before formatting. A negative seek
        // return reports the same 3000000011 code as the two earlier failures, so the code alone
        // does not tell which step failed.
        int ret = ((MOJApplication)controller.context).getDlnaManager().seekDmc(String.valueOf(time));
        if (ret < 0) {
            status = "error";
            resultCode = "3000000011";
            return null;
        } else {
            status = "success";
            resultCode = "0000000000";
        }

        return null;
    }
}
