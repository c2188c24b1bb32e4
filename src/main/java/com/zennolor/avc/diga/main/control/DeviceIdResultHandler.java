/*
 * RequestManager's receiver for DeviceIdTask outcomes; it writes into RequestManager's
 * deviceIdTask and deviceIdListener fields and, on success, into the application object.
 * controller.context must be the MOJApplication, because onSuccess casts it.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.MOJApplication;

/**
 * Each outcome clears the task, reports once (1 success, 2 failure, 3 cancel) and clears the
 * listener. deviceIdListener must be set before any of these is called.
 */
class DeviceIdResultHandler implements DeviceIdCallback {
    final RequestManager controller;

    DeviceIdResultHandler(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onFailure() {
        // deviceIdTask is already null when the listener runs, and the listener is cleared
        // afterwards, so it hears only once per request.
        this.controller.deviceIdTask = null;
        this.controller.deviceIdListener.onComplete(2);
        this.controller.deviceIdListener = null;
    }

    @Override
    public void onCancel() {
        this.controller.deviceIdTask = null;
        this.controller.deviceIdListener.onComplete(3);
        this.controller.deviceIdListener = null;
    }

    /**
     * The new id and user name are stored before the listener hears of success.
     */
    @Override
    public void onSuccess(final String newId, final String newUserName) {
        ((MOJApplication) this.controller.context).setDispDeviceId(newId);
        ((MOJApplication) this.controller.context).setEncDeviceId(newUserName);

        this.controller.deviceIdTask = null;
        this.controller.deviceIdListener.onComplete(1);
        this.controller.deviceIdListener = null;
    }

}
