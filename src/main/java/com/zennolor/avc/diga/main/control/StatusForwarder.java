package com.zennolor.avc.diga.main.control;

class StatusForwarder implements StatusCallback {
    final RequestManager controller;

    StatusForwarder(RequestManager controller) {
        this.controller = controller;
    }

    /**
     * Result 1 is passed on as 1, any other as 2. The listener is then cleared, so it hears only
     * once.
     */
    @Override
    public void onResult(final int result) {
        if (this.controller.statusListener != null) {
            int status = (result != 1) ? 2 : 1;
            this.controller.statusListener.onResult(status);
            this.controller.statusListener = null;
        }
    }

}
