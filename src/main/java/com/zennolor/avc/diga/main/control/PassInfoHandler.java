/*
 * Maps a pass-info reply to the same login codes InfoPassHandler sends to RequestManager's
 * loginListener. A reply with error 0 reports 0, using the first pass value as the ticket, and a
 * non-zero error reports 5. Status 2 reports 2, 3, 4, 6 or 7 according to resultCode, and status 3
 * reports 1. Afterwards it clears loginListener and passInfoTask.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.PassInfoRequest.PassInfoResult;

class PassInfoHandler implements ApiTask.Callback {
    final RequestManager controller;

    PassInfoHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final PassInfoResult result = (PassInfoResult) res;
        String ticket = null;

        if (status == 1) {
            if (result.error.intValue() == 0) {
                // On success the ticket is the first value, so values must hold at least one entry
                // or get(0) throws.
                ticket = result.passList.get(0);
                controller.loginListener.onLogin(0, httpStatus, ticket);
            } else {
                // A non-zero error reports 5 with a null ticket, and passList is not read.
                controller.loginListener.onLogin(5, httpStatus, ticket);
            }
        } else if (status == 2) {

            if (resultCode == 1)
                controller.loginListener.onLogin(2, httpStatus, ticket);
            else if (resultCode == 2) {
                controller.loginListener.onLogin(3, httpStatus, ticket);
            } else if (resultCode == 3) {
                controller.loginListener.onLogin(4, httpStatus, ticket);
            } else if (resultCode == 4) {
                controller.loginListener.onLogin(6, httpStatus, ticket);
            } else {
                // Example: status 2 with resultCode 0 reports 7.
                int cmdResultStatus = 7;
                controller.loginListener.onLogin(cmdResultStatus, httpStatus, ticket);
            }
        } else if (status == 3) {
            controller.loginListener.onLogin(1, httpStatus, ticket);
        }

        controller.loginListener = null;
        // LoginPassInfoHandler also clears passInfoTask, so both handlers share this field.
        controller.passInfoTask = null;
    }

}
