/*
 * Prepares ExoPlayer playback for an ExoMediaPlayer. Under the shared LOCK it builds a streaming
 * ExoPlayerHolder, registers the player as its listener and prepares the resolved URL. It then
 * starts a separate thread running SurfaceSetupTask to attach the surface.
 */
package com.zennolor.avc.diga.main.player;

/**
 * Posted to the main thread by prepareAsync. The surface wait runs on a separate thread so that
 * polling never blocks the main thread.
 */
class ExoPrepareTask implements Runnable {
    final ExoMediaPlayer player;

    ExoPrepareTask(ExoMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A player stopped before this task ran is left alone, so no holder is created after a
        // stop.
        if (player.stopped) {
            return;
        }

        synchronized (ExoMediaPlayer.LOCK) {
            // A null URL means setDataSource failed, so no holder is built and nothing is
            // prepared.
            if (player.resolvedUrl != null) {
                player.holder = new ExoPlayerHolder(player.context, ExoPlayerHolder.MODE_STREAM);
                // The listener is added before prepareSource, so events raised during preparation
                // reach the player.
                player.holder.addListener(player.self);
                player.holder.prepareSource(player.resolvedUrl);
                (new Thread(new SurfaceSetupTask(this))).start();
            }
        }
    }
}
