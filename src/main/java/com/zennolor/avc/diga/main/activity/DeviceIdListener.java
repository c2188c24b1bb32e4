/*
 * Turns the request manager's completion status into the activity's DTCP steps, either the ready
 * step or the failed init step.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

class DeviceIdListener implements RequestManager.OnCompleteListener {
    final BaseConnectActivity owner;

    DeviceIdListener(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(int status) {
        // Status 1 means ready. Status 2 reports the second init step as false with no result.
        // Other statuses are ignored.
        if (status == 1) {
            owner.onDtcpReady();
        } else if (status == 2) {
            owner.postInitDtcp(false, null);
        }
    }
}
