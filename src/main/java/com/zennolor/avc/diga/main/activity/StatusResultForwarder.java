/*
 * Relays RequestManager's status result to the eight-argument onResult overload of the activity
 * behind owner.self, keeping argument order and values. Unlike the register and unregister
 * forwarders, its owner field is final.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes status callbacks unchanged to owner.self cast to BaseConnectActivity. If self is of any
 * other type, the cast throws ClassCastException.
 */
class StatusResultForwarder implements RequestManager.OnStatusListener {
    final BaseConnectActivity owner;

    StatusResultForwarder(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(int status, String userStatus, String sessionKey, String validTerm, Integer timeout, ArrayList<DeviceRecord> postUri, String servBody, ArrayList<String> resultName) {
        ((BaseConnectActivity) owner.self).onResult(status, userStatus, sessionKey, validTerm, timeout, postUri, servBody, resultName);
    }
}
