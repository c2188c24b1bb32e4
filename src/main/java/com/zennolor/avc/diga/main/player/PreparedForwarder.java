/*
 * Forwards each prepare to the controller's preparedListener without the completed check the other
 * forwarders use, so preparedListener must be set.
 */
package com.zennolor.avc.diga.main.player;

import android.media.MediaPlayer;

/**
 * Ignores mp and passes the controller to preparedListener.
 */
class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final PlayerController controller;

    PreparedForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        controller.preparedListener.onPrepared(controller);
    }
}
