/*
 * Receives the result of an InfoDestRequest for RequestManager and reports it to the manager's
 * logoutListener as code 1, 2 or 3. On an OK reply it first stores the parsed key fields in the
 * application through setDeviceName and setServerName. It clears logoutListener and infoDestTask
 * on every path, so the manager must set the listener before the task finishes and must not rely
 * on it afterwards.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.InfoDestRequest.InfoDestResult;

class InfoDestHandler implements ApiTask.Callback {
    /**
     * The manager whose listener and task fields this handler reads and then clears.
     */
    final RequestManager controller;

    InfoDestHandler(RequestManager controller) {
        this.controller = controller;
    }

    /**
     * Status 1 with "OK" stores device and server names and reports 1. Any other code reports 2
     * with the server message. Status 2 reports 2, status 3 reports 3. Any other status reports
     * nothing, but the listener and task are still cleared.
     */
    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        // The cast assumes the task was an InfoDestRequest. On status 1 the result must be
        // non-null, because resultCode is dereferenced.
        final InfoDestResult result = (InfoDestResult) res;
        int cmdResultStatus = 0;
        String errorMessage = null;

        if (status == 1) {
            if (!result.resultCode.equals("OK")) {
                cmdResultStatus = 2;
                errorMessage = result.errorMessage;
                this.controller.logoutListener.onLogout(cmdResultStatus, errorMessage);
            } else {
                cmdResultStatus = 1;
                ((MOJApplication) this.controller.context).setDeviceName(result.deviceName);
                ((MOJApplication) this.controller.context).setServerName(result.serverName);
                this.controller.logoutListener.onLogout(cmdResultStatus, null);
            }
        } else if (status == 2) {
            cmdResultStatus = 2;
            errorMessage = null;
            this.controller.logoutListener.onLogout(cmdResultStatus, errorMessage);
        } else if (status == 3) {
            cmdResultStatus = 3;
            errorMessage = null;
            this.controller.logoutListener.onLogout(cmdResultStatus, errorMessage);
        }
        this.controller.logoutListener = null;
        this.controller.infoDestTask = null;
    }

}
