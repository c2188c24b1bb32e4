/*
 * Reports the outcome of a DeviceSelectActivity connect attempt. On success it calls onDtcpReady.
 * On failure it dismisses the connecting dialog and posts an error message through the activity's
 * messageHandler.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

class DeviceSelectCallback implements BaseConnectActivity.ConnectListener {
    final DeviceSelectActivity activity;

    DeviceSelectCallback(DeviceSelectActivity deviceSelectActivity) {
        this.activity = deviceSelectActivity;
    }

    @Override
    public void onResult(boolean successful, String errorMessage) {
        DeviceSelectActivity.ResultMessage resultMessage;

        if (successful) {
            this.activity.onDtcpReady();
            return;
        }

        this.activity.connectingDialog.dismiss();

        // The message text is the error given, or the generic connect-error string when none is
        // supplied; the false flag goes with it in both cases.
        Message message = Message.obtain();
        if (errorMessage != null) {
            resultMessage = this.activity.new ResultMessage(errorMessage, false);
        } else {
            resultMessage = this.activity.new ResultMessage(this.activity.getResources().getString(R.string.error_message_connect_err), false);
        }
        message.obj = resultMessage;
        this.activity.messageHandler.sendMessage(message);
    }
}
