package com.zennolor.avc.diga.main.player;

class HandlerCleanupTask implements Runnable {
    final ReleaseTask launcher;

    HandlerCleanupTask(ReleaseTask launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // Pending callbacks are removed before the thread quits, so queued tasks such as SeekTask
        // never run. Nulled fields make a second run a no-op.
        if (launcher.controller.handler != null) {
            launcher.controller.handler.removeCallbacksAndMessages(null);
            launcher.controller.handler = null;
        }
        if (launcher.controller.handlerThread != null) {
            launcher.controller.handlerThread.quit();
            launcher.controller.handlerThread = null;
        }
    }
}
