/*
 * Holds a current time and a total time next to the IntHolder value, as plain fields whose setters
 * do no checks.
 */
package com.zennolor.avc.diga.main.dlna.dmp;

import com.zennolor.avc.diga.main.connection.IntHolder;

public class DmpPlaybackStatus extends IntHolder {
    private int currentTime;
    private int totalTime;

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
