/*
 * Maps a MediaPlayer error to the controller's infoListener, not an error listener, and only while
 * completed is false, setting it first.
 */
package com.zennolor.avc.diga.main.player;

import android.media.MediaPlayer;

class MediaErrorForwarder implements MediaPlayer.OnErrorListener {
    final PlayerController controller;

    MediaErrorForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!controller.completed) {
            controller.completed = true;
            controller.infoListener.onInfo(controller, what, extra);
        }
        // Returning false marks the error as unhandled, so MediaPlayer goes on to call its
        // completion listener; a CompletionForwarder there finds completed already set and stays
        // silent.
        return false;
    }
}
