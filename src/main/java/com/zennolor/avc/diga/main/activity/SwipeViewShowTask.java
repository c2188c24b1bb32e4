/*
 * Timer task that, when due, hands a SwipeViewShowRunnable to the owner fragment's activity to
 * show the swipe and share view.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.TimerTask;

class SwipeViewShowTask extends TimerTask {
	final MediaPlayerFragment owner;

	SwipeViewShowTask(final MediaPlayerFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		// The timer thread cannot touch views, so the refresh is posted to the UI thread.
		owner.activity.runOnUiThread(new SwipeViewShowRunnable(this));
	}
}
