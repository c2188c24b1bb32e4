/*
 * Timer callback that hands the orientation check from the timer's thread to the owning activity's
 * UI thread.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.TimerTask;

class OrientationCheckTask extends TimerTask {
	final MediaPlayerFragment owner;

	OrientationCheckTask(final MediaPlayerFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void run() {
		owner.activity.runOnUiThread(new OrientationCheckRunnable(this));
	}
}
