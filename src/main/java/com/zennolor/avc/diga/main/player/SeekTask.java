/*
 * Deferred seek that, when run, asks the controller to recreate its player at the position fixed
 * when the task was built.
 */
package com.zennolor.avc.diga.main.player;

class SeekTask implements Runnable {
    final PlayerController controller;
    final int position;

    SeekTask(PlayerController controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void run() {
        controller.recreatePlayer(position);
    }
}
