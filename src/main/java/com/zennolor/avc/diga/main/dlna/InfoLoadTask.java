/*
 * Reads the renderer's position, transport state, volume and mute from the application's
 * DlnaManager on a background thread. It hands them with a status code to an InfoCallback on the
 * UI thread, and carries the caller's tag through untouched so the callback can match the result
 * to its request.
 */
package com.zennolor.avc.diga.main.dlna;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.utility.Utils;

public class InfoLoadTask extends AsyncTask<Void, Void, Integer> {
    public interface InfoCallback {
        void onInfo(int status, int playPoint, int transportState, int volume, int mute, Object tag);
    }
    
    private boolean cancelled = false;
    
    private DlnaManager session = null;
    private Object tag = null;
    private InfoCallback callback = null;
    
    private int playPoint;
    private int volume;
    private int transportState;
    private int mute;
    
    public InfoLoadTask(Context context, Object tag, InfoCallback callback) {
        session = ((MOJApplication)context).getDlnaManager();
        this.tag = tag;
        this.callback = callback;
    }
    
    @Override
    protected synchronized Integer doInBackground(Void... params) {
        if (cancelled) {
            return 1;
        }
        
        String duration = session.getDmcRelTime();
        // A null string ends the load with status 7, and playPoint, volume, transportState and mute keep their
        // default of 0.
        if (duration == null) {
            return 7;
        }
        // parseTimeToMillis gives milliseconds, and integer division truncates to whole seconds,
        // so 90500 becomes 90.
        playPoint = Utils.parseTimeToMillis(duration) / 1000;
        transportState = session.getDmcTransportState();
        volume = session.getDmcVolume();
        mute = session.getDmcMute();
        
        return 0;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, so the fields it reads are either the values
        // that method wrote or still 0 on status 1 or 7.
        callback.onInfo(result, playPoint, transportState, volume, mute, tag);
    }
}
