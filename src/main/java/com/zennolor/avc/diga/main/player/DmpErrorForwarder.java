/*
 * Passes each DMP error status straight to the wrapped ErrorListener, with no check or update of
 * controller.completed, so repeated errors all get through.
 */
package com.zennolor.avc.diga.main.player;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;

class DmpErrorForwarder implements MoviePlayerBase.ErrorListener {
    final PlayerController controller;
    final MoviePlayerBase.ErrorListener listener;

    DmpErrorForwarder(PlayerController controller, MoviePlayerBase.ErrorListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onError(DmpPlaybackStatus status) {
        // There is no null check, so the listener given to the constructor must be non-null.
        listener.onError(status);
    }
}
