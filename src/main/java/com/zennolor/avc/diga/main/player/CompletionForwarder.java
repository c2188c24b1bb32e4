/*
 * Relays a MediaPlayer completion to the controller's completionListener only while the shared
 * completed flag is false, setting it first so later completion or error callbacks are dropped.
 */
package com.zennolor.avc.diga.main.player;

import android.media.MediaPlayer;

class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final PlayerController controller;

    CompletionForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!controller.completed) {
            controller.completed = true;
            controller.completionListener.onCompletion(controller);
        }
    }
}
