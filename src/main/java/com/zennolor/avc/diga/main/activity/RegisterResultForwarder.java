/*
 * Relays RequestManager's register result to the activity behind owner.self by calling its
 * four-argument onResult, with every value passed through unchanged; the forwarder keeps no state
 * beyond owner.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes register results, including errorFileName, to owner.self, which must be a
 * BaseConnectActivity or the cast throws.
 */
class RegisterResultForwarder implements RequestManager.OnRegisterListener {

    BaseConnectActivity owner;

    RegisterResultForwarder(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void onRegister(int resultCode, String resultString, String response, String errorFileName) {
        ((BaseConnectActivity) owner.self).onResult(resultCode, resultString, response, errorFileName);
    }
}
