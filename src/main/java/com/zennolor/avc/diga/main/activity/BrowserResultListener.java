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
    public void onResult(SearchTask task, Integer state, String target, String location, String
            ip, DeviceDescription desc, Object requestInfo, Object tag) {
        // tag must be a JsonParams or null, or the cast throws.
        JsonParams params = (JsonParams) tag;
        // The reply is always marked "success", whatever the state. The connection state is passed
        // by name along with the target.
        HashMap<String, Object> map = owner.responseBuilder.buildStatusReply("success", owner.getConnectStateName(state), target, params,
                null);
        owner.reply(null, map);
    }
}
