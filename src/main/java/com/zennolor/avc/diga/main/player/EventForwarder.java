/*
 * Turns a DMP playback event into the controller's errorListener callback, at most once, by
 * setting the shared completed flag before the call.
 */
package com.zennolor.avc.diga.main.player;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;

class EventForwarder implements MoviePlayerBase.EventListener {
    final PlayerController controller;

    EventForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(DmpPlaybackStatus status) {
        if (!controller.completed) {
            controller.completed = true;
            controller.errorListener.onError(controller, status);
        }
    }
}
