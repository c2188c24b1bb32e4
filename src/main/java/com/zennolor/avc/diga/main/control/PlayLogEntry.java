/*
 * Immutable value holding one play log action for upload. Its getters return the position and the
 * time stamp as the strings the log format needs.
 */
package com.zennolor.avc.diga.main.control;

/**
 * One play log action: the action code, the playback position in whole seconds and the GMT time
 * stamp (yyyyMMddHHmmss) at which it happened. UploadPlaylogTask writes it as
 * &lt;time&gt;getStartTime(),getEndTime()&lt;/time&gt; and &lt;action&gt;getAction()&lt;/action&gt;.
 */
public class PlayLogEntry {

    private final int action;
    private final int seconds;
    private final String gmtStamp;

    public PlayLogEntry(int action, int seconds, String gmtStamp) {
        this.action = action;
        this.seconds = seconds;
        this.gmtStamp = gmtStamp;
    }

    public int getAction() {
        return action;
    }

    /** The playback position of the action in seconds, e.g. "90". */
    public String getStartTime() {
        // Adds no padding or unit, so 5 seconds gives "5".
        return String.valueOf(seconds);
    }

    /** The GMT time stamp of the action, e.g. "20240131235959". */
    public String getEndTime() {
        // Returned unchanged, in whatever format the caller passed in.
        return gmtStamp;
    }
}
