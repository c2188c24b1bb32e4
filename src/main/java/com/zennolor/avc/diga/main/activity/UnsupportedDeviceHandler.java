/*
 * Shows the unsupported-device alert at most once per owner, using alertBuilder both as the
 * builder and as a marker that the alert has been shown.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

class UnsupportedDeviceHandler extends Handler {

    BaseConnectActivity owner;

    UnsupportedDeviceHandler(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the builder is set it is never cleared here, so repeated messages show no second
        // alert.
        if ( owner.alertBuilder == null ) {
            owner.alertBuilder = new AlertDialog.Builder(owner.self);
            owner.alertBuilder.setMessage(R.string.error_message_unsupported_device);
            owner.alertBuilder.setPositiveButton(owner.getResources().getString(R.string.ok), new RetryDialogClickListener(this));
            owner.alertBuilder.show();

            // Message 1 is also queued after 3000 ms, so errorHandler receives it even if OK is
            // never pressed; pressing OK sends it a second time.
            owner.errorHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
