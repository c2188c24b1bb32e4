package com.zennolor.avc.diga.main.control;

class ChildListHandler implements ApiTask.Callback {
    final RequestManager controller;

    ChildListHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final int status, final int reason, final int id, final ApiResult res, final Object extra) {
        final PassInfoResult result = (PassInfoResult) res;
        String ticket = null;

        if (status == 1) {
            if (result.resultCode.intValue() == 0) {
                // On success the ticket is the first value, so values must hold at least one entry
                // or get(0) throws.
                ticket = result.values.get(0);
                controller.loginListener.onResult(0, id, ticket);
            } else {
                controller.loginListener.onResult(5, id, ticket);
            }
        } else if (status == 2) {

            if (reason == 1)
                controller.loginListener.onResult(2, id, ticket);
            else if (reason == 2) {
                controller.loginListener.onResult(3, id, ticket);
            } else if (reason == 3) {
                controller.loginListener.onResult(4, id, ticket);
            } else if (reason == 4) {
                controller.loginListener.onResult(6, id, ticket);
            } else {
                int cmdResultStatus = 7;
                controller.loginListener.onResult(cmdResultStatus, id, ticket);
            }
        } else if (status == 3) {
            controller.loginListener.onResult(1, id, ticket);
        }

        controller.loginListener = null;
        controller.deviceListTask = null;
    }

}
