/*
 * UI-thread half of SwipeViewShowTask: when run, it shows the owner fragment's swipe and share
 * view.
 */
package com.zennolor.avc.diga.main.activity;

class SwipeViewShowRunnable implements Runnable {
    final SwipeViewShowTask task;

    SwipeViewShowRunnable(SwipeViewShowTask showTask) {
        task = showTask;
    }

    @Override
    public void run() {
        // Touches a view, so it must run on the UI thread, as SwipeViewShowTask posts it.
        task.owner.swipeAndShareView.show();
    }
}
