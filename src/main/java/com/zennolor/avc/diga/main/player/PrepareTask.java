/*
 * Runs on the main thread after prepareAsync: under LOCK it creates the session for resolvedUrl,
 * registers the player for callbacks, prepares the source, and starts SurfaceStartTask on a new
 * thread. It exits early if stopped or if there is no URL.
 */
package com.zennolor.avc.diga.main.player;

class PrepareTask implements Runnable {
    final MoviePlayer player;

    PrepareTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.stopped) {
            return;
        }
        synchronized (MoviePlayer.LOCK) {
            if (player.resolvedUrl == null) {
                return;
            }
            player.session = new ExoPlayerHolder(player.appContext, ExoPlayerHolder.MODE_DEFAULT);
            player.session.addListener(player.self);
            player.session.prepareSource(player.resolvedUrl);
            new Thread(new SurfaceStartTask(this)).start();
        }
    }
}
