package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.connection.ConnectionManager;

class BrowserStopListener2 implements ConnectionManager.StopCallback {

    MOJBrowserActivity owner;

    BrowserStopListener2(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onStop() {
        // A stop while paused is ignored. Otherwise execution finishes before the connection is
        // released.
        if ( owner.paused ) {
            return;
        }
        owner.finishExecution();

        owner.deviceConnection.release();
    }
}
