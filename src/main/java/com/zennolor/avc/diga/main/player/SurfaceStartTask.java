/*
 * Runs on the worker thread PrepareTask starts: it polls isDmpPrepared every 100 ms, then under
 * LOCK attaches the stored surface and prepares the session paused. A stop ends the wait at the
 * next poll.
 */
package com.zennolor.avc.diga.main.player;

class SurfaceStartTask implements Runnable {
    final PrepareTask prepareTask;

    SurfaceStartTask(PrepareTask prepareTask) {
        this.prepareTask = prepareTask;
    }

    @Override
    public void run() {
        try {
            // Any exception, including an interrupt, ends the wait and falls through to
            // preparation as if the DMP were ready.
            while (!prepareTask.player.dmpManager.isDmpPrepared()) {
                Thread.sleep(100);
                if (prepareTask.player.stopped) {
                    return;
                }
            }
        } catch (Exception ignored) {

        }
        synchronized (MoviePlayer.LOCK) {
            // Checked again under LOCK because stop may run between the wait and taking the lock.
            if (!prepareTask.player.stopped) {
                if (prepareTask.player.surfaceHolder != null) {
                    prepareTask.player.session.setSurface(prepareTask.player.surfaceHolder.getSurface());
                } else {
                    prepareTask.player.session.setSurface(null);
                }
                prepareTask.player.session.prepare();
                // Starts paused; playback begins only when start() sets play-when-ready.
                prepareTask.player.session.setPlayWhenReady(false);
            }
        }
    }
}
