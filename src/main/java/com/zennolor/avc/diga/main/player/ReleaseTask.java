/*
 * Moves resume handler cleanup off the calling thread by starting a new thread that runs
 * HandlerCleanupTask.
 */
package com.zennolor.avc.diga.main.player;

class ReleaseTask implements Runnable {
    final PlayerController controller;

    ReleaseTask(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        new Thread(new HandlerCleanupTask(this)).start();
    }
}
