/*
 * Turns the outcome of an InfoPassRequest into a login code for RequestManager's loginListener.
 * Only on success does it pass the recorder's P2P login ticket (userId). It then clears
 * loginListener and infoPassTask, so each login request needs a fresh listener.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.InfoPassRequest.InfoPassResult;

class InfoPassHandler implements ApiTask.Callback {
    final RequestManager controller;

    InfoPassHandler(RequestManager controller) {
        this.controller = controller;
    }

    /**
     * Codes passed on: 0 success with user id, 5 result code not OK, 1 for status 3. For status 2,
     * reasons 1 to 4 become 2, 3, 4 and 6, and any other reason becomes 7. Listener and task are
     * cleared even for an unknown status.
     */
    @Override
    public void onResponse(int status, int resultCode, int httpStatus, ApiResult result, Object extra) {

        // The cast is unchecked, so a result of another request type throws here before any
        // listener is notified or cleared.
        final InfoPassResult info = (InfoPassResult) result;
        String userId = null;

        if (status == 1) {
            if (!info.resultCode.equals("OK")) {
                controller.loginListener.onLogin(5, httpStatus, userId);
            } else {
                userId = info.userId;
                controller.loginListener.onLogin(0, httpStatus, userId);
            }
        } else if (status == 2) {
            // Example: status 2 with resultCode 3 reports 4. A resultCode of 0 or 5 falls through
            // to the last branch and reports 7.
            if (resultCode == 1)
                controller.loginListener.onLogin(2, httpStatus, userId);
            else if (resultCode == 2) {
                controller.loginListener.onLogin(3, httpStatus, userId);
            } else if (resultCode == 3) {
                controller.loginListener.onLogin(4, httpStatus, userId);
            } else if (resultCode == 4) {
                controller.loginListener.onLogin(6, httpStatus, userId);
            } else {
                int resultStatus = 7;
                controller.loginListener.onLogin(resultStatus, httpStatus, userId);
            }
        } else if (status == 3) {
            controller.loginListener.onLogin(1, httpStatus, userId);
        }

        controller.loginListener = null;
        controller.infoPassTask = null;
    }

}
