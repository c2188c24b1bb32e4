/*
 * Routes a logout reply from the request manager into the activity's DTCP steps, so a logout can
 * end or continue DTCP setup the same way a completion status does.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

class InfoDestListener implements RequestManager.OnLogoutListener {
    final BaseConnectActivity owner;

    InfoDestListener(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onLogout(int status, String result) {
        // Same status mapping as DeviceIdListener, except that status 2 passes the logout
        // result string on.
        if (status == 1) {
            owner.onDtcpReady();
        } else if (status == 2) {
            owner.postInitDtcp(false, result);
        }
    }
}
