/*
 * Forwards each playlog reply, with its code, text and response unchanged, to onResult on the
 * activity held in owner.self.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes playlog results to owner.self, which must be a BaseConnectActivity or the cast throws.
 */
class PlaylogResultForwarder implements RequestManager.OnPlaylogListener {

    BaseConnectActivity owner;

    PlaylogResultForwarder(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void onPlaylog(int resultCode, String resultString, String response) {
        ((BaseConnectActivity) owner.self).onResult(resultCode, resultString, response);
    }
}
