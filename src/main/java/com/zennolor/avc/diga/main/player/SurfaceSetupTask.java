/*
 * Waits, polling every 100 ms, until the recorder reports it is prepared, then under
 * ExoMediaPlayer.LOCK attaches the current surface to the holder, prepares it and leaves it paused
 * until start.
 */
package com.zennolor.avc.diga.main.player;

import android.view.Surface;

class SurfaceSetupTask implements Runnable {
    final ExoPrepareTask prepareTask;

    SurfaceSetupTask(ExoPrepareTask prepareTask) {
        this.prepareTask = prepareTask;
    }

    @Override
    public void run() {
        // An interrupt or other exception ends the wait early; the stopped check under the lock
        // still runs.
        try {
            // Wait until the DMP session is ready or the player is stopped
            while (!prepareTask.player.dmpManager.isRecorderPrepared()) {
                Thread.sleep(100L);
                // stopped is checked after each sleep, so a stop ends the wait within about 100
                // ms.
                if (prepareTask.player.stopped) {
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        synchronized (ExoMediaPlayer.LOCK) {
            if (prepareTask.player.stopped) {
                return;
            }

            if (prepareTask.player.surfaceHolder != null) {
                prepareTask.player.holder.setSurface(prepareTask.player.surfaceHolder.getSurface());
            } else {
                prepareTask.player.holder.setSurface((Surface) null);
            }

            // holder is used without a null check, so it must be set before this runs; play stays
            // off so playback waits for start.
            prepareTask.player.holder.prepare();
            prepareTask.player.holder.setPlayWhenReady(false);
        }
    }
}
