package com.zennolor.avc.diga.main.activity;

import java.util.TimerTask;

class PushTimerTask extends TimerTask {
	final SplashFromPushActivity owner;

	PushTimerTask(SplashFromPushActivity owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the timer thread, so routing is posted to navigationHandler.
	 */
	public void run() {
		owner.navigationHandler.post(new PushIntentRunnable(this));
	}
}
