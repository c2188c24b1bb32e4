package com.zennolor.avc.diga.main.activity;

import java.util.HashMap;

import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.SearchTask;
import com.zennolor.avc.diga.main.connection.DeviceDescription;

class BrowserResultListener implements SearchTask.Listener {

    MOJBrowserActivity owner;

    BrowserResultListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onResult(SearchTask task, Integer state, String response, String deviceId, String
            operation, DeviceDescription desc, Object state1, Object state2) {
        // state2 must be a JsonParams or null, or the cast throws.
        JsonParams params = (JsonParams) state2;
        // The reply is always marked "success", whatever the state. The connection state is passed
        // by name along with the response.
        HashMap<String, Object> map = owner.responseBuilder.buildStatusReply("success", owner.getConnectStateName(state), response, params,
                null);
        owner.reply(null, map);
    }
}
