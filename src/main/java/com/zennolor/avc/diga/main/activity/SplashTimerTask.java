package com.zennolor.avc.diga.main.activity;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {

    final SplashActivity activity;

    SplashTimerTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Moves navigation from the Timer thread onto navigationHandler's looper.
        activity.navigationHandler.post(new SplashRunnable(this));
    }
}
