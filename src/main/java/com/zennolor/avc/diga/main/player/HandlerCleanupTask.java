/*
 * Tears down the controller's resume handler and its thread: pending callbacks and messages are
 * removed before the handler reference is dropped, then the thread is quit and cleared, and the
 * null checks make a second run do nothing.
 */
package com.zennolor.avc.diga.main.player;

class HandlerCleanupTask implements Runnable {
    final ReleaseTask launcher;

    HandlerCleanupTask(ReleaseTask launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        if (launcher.controller.resumeHandler != null) {
            launcher.controller.resumeHandler.removeCallbacksAndMessages(null);
            launcher.controller.resumeHandler = null;
        }
        if (launcher.controller.resumeThread != null) {
            launcher.controller.resumeThread.quit();
            launcher.controller.resumeThread = null;
        }
    }
}
