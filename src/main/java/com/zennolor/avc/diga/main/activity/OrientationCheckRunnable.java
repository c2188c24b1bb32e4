package com.zennolor.avc.diga.main.activity;

// hides the controls when the device is in landscape
class OrientationCheckRunnable implements Runnable {
    final OrientationCheckTask task;

    OrientationCheckRunnable(OrientationCheckTask checkTask) {
        task = checkTask;
    }

    @Override
    public void run() {
        int i = task.owner.getActivity().getApplicationContext().getResources().getConfiguration().orientation;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in portrait the controls are left
        // as they are.
        if (i == 2)
            task.owner.hideControls();
    }
}
