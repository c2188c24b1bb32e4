/*
 * Login callback for device selection: on success it restarts DTCP on the activity, and on failure
 * it empties both device lists and reports the error message with result 0.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

class DeviceSelectLoginCallback implements BaseConnectActivity.ConnectListener {
    final DeviceSelectOnLoginActivity activity;

    DeviceSelectLoginCallback(DeviceSelectOnLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean ok, String errMsg) {
        if (ok) {
            activity.restartDtcp();
        } else {
            // Both lists are replaced with new empty ones, and the new filtered list is the one
            // handed to onResult.
            activity.foundDevices = new ArrayList<>();
            activity.filteredDevices = new ArrayList<>();
            activity.onResult(0, null, errMsg, activity.filteredDevices);
        }
    }
}
