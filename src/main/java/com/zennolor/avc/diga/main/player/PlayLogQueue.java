/*
 * Holds play-log reporters in FIFO order and uploads them one at a time. processNext starts an
 * upload only when none is in flight, and PlayLogCallback pops finished entries and starts the
 * next.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;
import com.zennolor.avc.diga.main.bridge.JsonParams;

import java.util.ArrayList;

public class PlayLogQueue {

	private Context context = null;
	ArrayList<PlayLogReporter> reporters = new ArrayList<PlayLogReporter>();
	boolean busy = false;
	Object lock = new Object();
	Handler handler = new PlayLogHandler(this);
	
	public PlayLogQueue(Context appContext) {
		super();
		context = appContext;
	}
	
	public PlayLogReporter createReporter(JsonParams json, ContentParams contentInfo) {
		return new PlayLogReporter(context, json, contentInfo);
	}
	
	public void processNext() {
		synchronized (lock) {
			// busy stays true until the callback clears it, so repeated calls while an upload runs
			// do nothing.
			if (busy || (reporters.size() <= 0)) {
				return;
			}
			handler.sendEmptyMessage(0);
			busy = true;
		}
	}
	
	/**
	 * Adding does not start an upload; processNext must be called for that.
	 */
	public void enqueue(PlayLogReporter reporter) {
		synchronized (lock) {
			reporters.add(reporter);
		}
	}
	
}
