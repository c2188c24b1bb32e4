/*
 * Relays RequestManager's unregister result to the activity behind owner.self by calling
 * onConnectResult rather than onResult, with the code, string and response passed through
 * unchanged.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes unregister results to owner.self, which must be a BaseConnectActivity or the cast throws.
 */
class UnregisterResultForwarder implements RequestManager.OnUnregisterListener {

    BaseConnectActivity owner;

    UnregisterResultForwarder(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void onUnregister(int resultCode, String resultString, String response) {
        ((BaseConnectActivity) owner.self).onConnectResult(resultCode, resultString, response);
    }
}
