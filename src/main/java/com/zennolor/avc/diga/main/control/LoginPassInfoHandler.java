/*
 * Finishes the two-step login begun by LoginHandler. On a pass-info reply with error 0 it reports
 * code 1 to accountListener, together with the customer id and device records held from the login
 * step and the reply's passList. Other outcomes report 2 or 3 with nothing attached. Afterwards it
 * clears every field the login chain used: the pending data, both listeners and both tasks.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.PassInfoRequest.PassInfoResult;

import java.util.ArrayList;

class LoginPassInfoHandler implements ApiTask.Callback {
    final RequestManager controller;

    LoginPassInfoHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final PassInfoResult result = (PassInfoResult) res;
        int cmdResultStatus = 0;
        ArrayList<String> errorCodes = null;

        if (status == 1) {
            // error must be set on status 1, because intValue is called on it.
            if (result.error.intValue() == 0) {
                cmdResultStatus = 1;
                errorCodes = result.passList;
                // passList goes out as the last argument. The device records keep the order of the
                // stored device list.
                controller.accountListener.onStatus(cmdResultStatus, null, null, controller.pendingCustomerId, null, controller.pendingDeviceRecords, null, errorCodes);
            }  else {
                cmdResultStatus = 2;
                errorCodes = null;
                controller.accountListener.onStatus(cmdResultStatus, null, null, null, null, null, null, errorCodes);
            }
        } else if (status == 2) {
            cmdResultStatus = 2;
            errorCodes = null;
            controller.accountListener.onStatus(cmdResultStatus, null, null, null, null, null, null, errorCodes);
        } else if (status == 3) {
            cmdResultStatus = 3;
            errorCodes = null;
            controller.accountListener.onStatus(cmdResultStatus, null, null, null, null, null, null, errorCodes);
        }

        controller.pendingCustomerId = null;
        controller.pendingDeviceRecords = null;
        controller.loginTask = null;
        controller.accountListener = null;
        controller.loginListener = null;
        controller.passInfoTask = null;
    }

}
