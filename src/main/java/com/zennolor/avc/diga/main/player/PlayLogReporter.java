/*
 * Collects timed play-log actions for one piece of content and uploads them all in a single
 * request through the application's RequestManager.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.control.PlayLogEntry;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class PlayLogReporter {
	
	private static final String TAG = "u";
	
	private Context context = null;
	private ArrayList<PlayLogEntry> entries = new ArrayList<PlayLogEntry>();
	private JsonParams jsonParams = null;
	private ContentParams contentParams = null;
	
	public PlayLogReporter(Context appContext, JsonParams json, ContentParams contentInfo) {
		super();
		
		context = appContext;
		jsonParams = json;
		contentParams = contentInfo;
	}

	void addEntry(int action, int time) {
		// The timestamp is taken in GMT when the action is recorded, not at upload.
		final String date =	Utils.formatTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		DebugLog.logInfo(TAG, "PLAYLOG action " + action + " " + (time / 1000) + " " + date);
		// Time is stored in whole seconds by integer division, e.g. 65400 ms becomes 65 and 999 ms
		// becomes 0.
		entries.add(new PlayLogEntry(action, time / 1000, date));
	}
	
	/**
	 * context must be the MOJApplication instance or the cast throws ClassCastException; the whole
	 * entry list is sent, and the listener is told the result.
	 */
	void submit(RequestManager.OnPlaylogResponseListener listener) {
		((MOJApplication)context).getRequestManager().uploadPlaylogWithResult(entries, contentParams, jsonParams, listener);
	}
	
}
