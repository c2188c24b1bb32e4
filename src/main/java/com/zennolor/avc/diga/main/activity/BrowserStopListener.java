/*
 * Reacts to the connection manager's stop callback by finishing the browser activity's execution
 * and then requesting a reconnect of its device connection, unless the activity is paused.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.connection.ConnectionManager;

class BrowserStopListener implements ConnectionManager.StopCallback {

    MOJBrowserActivity owner;

    BrowserStopListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onStop() {
        // A stop while paused is ignored. Otherwise execution finishes before the connection is
        // asked to connect, or to repeat its status when it is connected, for the player.
        if ( owner.paused ) {
            return;
        }
        owner.finishExecution();

        owner.deviceConnection.requestReconnect();
    }
}
