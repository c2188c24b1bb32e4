package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes status callbacks unchanged to owner.self cast to BaseConnectActivity. If self is of any
 * other type, the cast throws ClassCastException.
 */
class ProgressForwardingCallback implements RequestManager.OnStatusListener {
    final BaseConnectActivity owner;

    ProgressForwardingCallback(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(int arg0, String arg1, String arg2, String arg3, Integer arg4, ArrayList<DeviceRecord> arg5, String arg6, ArrayList<String> arg7) {
        ((BaseConnectActivity) owner.self).onResult(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
