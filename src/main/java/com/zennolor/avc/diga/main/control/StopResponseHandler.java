package com.zennolor.avc.diga.main.control;

class StopResponseHandler implements ApiTask.Callback {
    final RequestManager controller;

    StopResponseHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int reason, final int id, final ApiResult res, final Object extra) {
        final PairingRegistrationResult result = (PairingRegistrationResult) res;
        String transactionId = null;

        if (status == 1) {
            if (result.resultCode.equals("OK")) {
                transactionId = result.transactionId;
                controller.pairingListener.onResult(1, transactionId);
            } else {
                controller.pairingListener.onResult(2, transactionId);
            }

        } else if (status == 2) {
            controller.pairingListener.onResult(2, transactionId);
        } else if (status == 3) {
            controller.pairingListener.onResult(3, transactionId);
        }
        controller.pairingTask = null;
        controller.pairingListener = null;
    }

}
