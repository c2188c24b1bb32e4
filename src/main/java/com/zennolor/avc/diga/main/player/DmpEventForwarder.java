package com.zennolor.avc.diga.main.player;

import com.zennolor.avc.diga.main.dlna.dmp.DmpRecord;

class DmpEventForwarder implements MoviePlayerBase.DmpEventListener {
    final PlayerController controller;

    DmpEventForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onDmpEvent(DmpRecord action) {
        // Not gated by completed, so records still pass after the end. statusListener must be
        // set.
        controller.statusListener.onStatus(controller, action);
    }
}
