/*
 * Handles the login reply for RequestManager and decides whether to finish at once or chain a
 * pass-info request. On an OK reply it stores the start URL and one-time key in the application.
 * If there is no stored device list, or it is empty, it reports code 1 with the customer id
 * straight away. Otherwise it builds one DeviceRecord per stored device and calls requestPassInfo,
 * leaving accountListener set for LoginPassInfoHandler to finish. Every other outcome reports code
 * 2 and clears loginTask and accountListener.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.LoginRequest.LoginResult;

import java.util.ArrayList;

class LoginHandler implements ApiTask.Callback {
    final RequestManager controller;

    LoginHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final LoginResult result = (LoginResult) res;

        if (status == 1) {
            if (result.status.equals("OK")) {
                ((MOJApplication) this.controller.context).setStartUrlBase(result.url);
                ((MOJApplication) this.controller.context).setOneTimeKey(result.token);
                // The customer id comes from the reply's agree field and is reported as the fourth
                // argument of onStatus.
                final String customerId = result.agree;

                // A new list is made on every OK reply, replacing any list left from an earlier
                // login.
                controller.pendingDeviceRecords = new ArrayList<DeviceRecord>();

                final ArrayList<DeviceEntry> deviceList = ((MOJApplication) this.controller.context).getDeviceList();
                if (deviceList != null) {
                    // With no devices there is nothing to request pass info for, so the handler
                    // reports and clears its own fields here.
                    if (deviceList.size() == 0) {
                        controller.accountListener.onStatus(1, null, null, customerId, null, null, null, null);
                        controller.loginTask = null;
                        controller.accountListener = null;
                        return;
                    }

                    for (int i = 0; i < deviceList.size(); i++) {
                        final DeviceRecord deviceRec = new DeviceRecord();
                        // Each record's deviceName holds the device id taken from the stored
                        // entry.
                        deviceRec.deviceName = deviceList.get(i).deviceInfo.getDeviceId();
                        // The list starts empty, so adding at index i keeps records in device-list
                        // order.
                        controller.pendingDeviceRecords.add(i, deviceRec);
                    }
                    // Held for LoginPassInfoHandler, which reports it and then clears both pending
                    // fields.
                    controller.pendingCustomerId = customerId;
                    controller.requestPassInfo(controller.pendingDeviceRecords);
                    // Returns without clearing loginTask or accountListener, because the chained
                    // request still needs the listener.
                    return;
                } else {
                    controller.accountListener.onStatus(1, null, null, customerId, null, null, null, null);
                    controller.loginTask = null;
                    controller.accountListener = null;
                }
                return;

            } else {
                final String errorCode = result.errorCode;
                controller.accountListener.onStatus(2, errorCode, null, null, null, null, null, null);
            }

        } else if (status == 2 || status == 3) {
            controller.accountListener.onStatus(2, null, null, null, null, null, null, null);
        }

        controller.loginTask = null;
        controller.accountListener = null;

    }

}
