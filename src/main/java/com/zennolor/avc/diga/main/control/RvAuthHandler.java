/*
 * Handles the device authentication reply for RequestManager. On OK it stores the start URL and
 * model name in the application and hands the recorder list and customer id to itemListListener
 * with code 1. NG replies report 2 with the server's error code and message, and status 2 and 3
 * both report 2 without detail. It then clears rvAuthTask and itemListListener.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.RvAuthRequest.RvAuthResult;

import java.util.ArrayList;

class RvAuthHandler implements ApiTask.Callback {
    final RequestManager controller;

    RvAuthHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final RvAuthResult result = (RvAuthResult) res;

        if (status == 1) {
            if (result.resultCode.equals("OK")) {
                final String modelName = result.modelName;
                // This is the parser's own list, passed on as is. It is empty when the reply holds
                // no machine elements.
                final ArrayList<DeviceRecord> deviceRecordList = result.deviceRecords;
                final String customerId = result.customerId;

                ((MOJApplication) this.controller.context).setStartUrlBase(result.url);
                ((MOJApplication) this.controller.context).setModelName(modelName);
                controller.itemListListener.onItemList(1, null, null, deviceRecordList, customerId);

            } else {
                final String errorCode = result.errorCode;
                final String errorMessage = result.errorMessage;
                controller.itemListListener.onItemList(2, errorCode, errorMessage, null, null);
            }

        } else if (status == 2 || status == 3) {
            controller.itemListListener.onItemList(2, null, null, null, null);
        }

        controller.rvAuthTask = null;
        controller.itemListListener = null;
    }

}
