/*
 * Passes a health check result to the request manager's finish listener once, then clears it.
 */
package com.zennolor.avc.diga.main.control;

class StatusForwarder implements HealthCheckTask.HealthCheckListener {
    final RequestManager controller;

    StatusForwarder(RequestManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(final int result) {
        if (this.controller.finishListener != null) {
            // Result 1 maps to status 1; any other value, such as 0 or 3, maps to 2.
            int status = (result != 1) ? 2 : 1;
            this.controller.finishListener.onFinish(status);
            // Clearing the listener means later results are dropped until a new one is set.
            this.controller.finishListener = null;
        }
    }

}
