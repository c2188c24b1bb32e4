package com.zennolor.avc.diga.main.activity;

class RefreshRunnable implements Runnable {
    final RefreshTask task;

    RefreshRunnable(RefreshTask refreshtask) {
        task = refreshtask;
    }

    @Override
    public void run() {
        // Touches a view, so it must run on the UI thread, as RefreshTask posts it.
        task.owner.swipeAndShareView.show();
    }
}
