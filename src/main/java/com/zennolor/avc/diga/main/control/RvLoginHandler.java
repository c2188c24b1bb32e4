/*
 * Turns the outcome of an RV login request into exactly one accountListener.onStatus call, then
 * detaches the finished task and its listener from the RequestManager. On an OK reply, the start
 * URL and session token are stored in the application before the listener hears of it, so the
 * listener can already use them. An NG reply passes its error code and message, and status 2 or 3
 * passes no details.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.RvLoginRequest.RvLoginResult;

import java.util.ArrayList;

class RvLoginHandler implements ApiTask.Callback {
    final RequestManager controller;

    RvLoginHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final RvLoginResult result = (RvLoginResult) res;

        if (status == 1) {
            if (result.resultCode.equals("OK")) {
                final String customerId = result.customerId;
                final ArrayList<DeviceRecord> deviceRecordList = result.deviceRecords;

                ((MOJApplication) this.controller.context).setStartUrlBase(result.url);
                ((MOJApplication) this.controller.context).setOneTimeKey(result.token);
                controller.accountListener.onStatus(1, null, null, null, null, deviceRecordList, customerId, null);

            } else {
                final String errorCode = result.errorCode;
                final String errorMessage = result.errorMessage;
                controller.accountListener.onStatus(2, errorCode, errorMessage, null, null, null, null, null);
            }

        } else if (status == 2 || status == 3) {
            controller.accountListener.onStatus(2, null, null, null, null, null, null, null);
        }

        // Runs after every status, so the manager keeps no reference to the finished task or its
        // listener.
        controller.rvLoginTask = null;
        controller.accountListener = null;
    }

}
