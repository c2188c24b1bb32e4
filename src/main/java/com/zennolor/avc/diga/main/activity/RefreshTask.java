package com.zennolor.avc.diga.main.activity;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final MediaPlayerFragment owner;

	RefreshTask(final MediaPlayerFragment playeractivity) {
		owner = playeractivity;
	}

	@Override
	public void run() {
		// The timer thread cannot touch views, so the refresh is posted to the UI thread.
		owner.activity.runOnUiThread(new RefreshRunnable(this));
	}
}
