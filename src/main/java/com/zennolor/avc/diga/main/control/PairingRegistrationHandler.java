/*
 * Reports a pairing-registration reply to RequestManager's detailListener. It sends code 1 with
 * the one-time key on an OK reply, 2 on an NG reply or status 2, and 3 on status 3. It then clears
 * pairingRegistrationTask and detailListener, so the next registration needs a new listener.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.control.ApiTask.ApiResult;
import com.zennolor.avc.diga.main.control.PairingRegistrationRequest.PairingRegistrationResult;

class PairingRegistrationHandler implements ApiTask.Callback {
    final RequestManager controller;

    PairingRegistrationHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int resultCode, final int httpStatus, final ApiResult res, final Object extra) {
        final PairingRegistrationResult result = (PairingRegistrationResult) res;
        // Stays null on every path except the OK one, so failure callbacks always receive null as
        // the key.
        String transactionId = null;

        if (status == 1) {
            if (result.status.equals("OK")) {
                transactionId = result.oneTimeKey;
                controller.detailListener.onDetail(1, transactionId);
            } else {
                controller.detailListener.onDetail(2, transactionId);
            }

        } else if (status == 2) {
            controller.detailListener.onDetail(2, transactionId);
        } else if (status == 3) {
            controller.detailListener.onDetail(3, transactionId);
        }
        controller.pairingRegistrationTask = null;
        controller.detailListener = null;
    }

}
