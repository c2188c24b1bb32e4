/*
 * Posted to the UI thread by OrientationCheckTask, it reads the current orientation from the
 * application's configuration and leaves the controls alone in any other orientation.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.res.Configuration;

// hides the controls when the device is in landscape
class OrientationCheckRunnable implements Runnable {
    final OrientationCheckTask task;

    OrientationCheckRunnable(OrientationCheckTask checkTask) {
        task = checkTask;
    }

    @Override
    public void run() {
        int orientation = task.owner.getActivity().getApplicationContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            task.owner.hideControls();
    }
}
