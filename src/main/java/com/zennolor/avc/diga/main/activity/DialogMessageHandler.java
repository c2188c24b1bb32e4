package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * Shows one result message at a time. While messageAlertBuilder is set, new messages are dropped rather
 * than queued. Error results send OK to login selection, and others just close.
 */
class DialogMessageHandler extends Handler {
    final DeviceSelectActivity activity;

    DialogMessageHandler(DeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // message.obj must be a ResultMessage, or the cast throws.
        DeviceSelectActivity.ResultMessage resultMessage = (DeviceSelectActivity.ResultMessage)message.obj;
        if (activity.messageAlertBuilder == null) {
            activity.connectingDialog.dismiss();
            activity.loadingDialog.dismiss();
            activity.messageAlertBuilder = new AlertDialog.Builder(activity.activity);
            activity.messageAlertBuilder.setMessage(resultMessage.message);
            if (resultMessage.isError)
                activity.messageAlertBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new RetryClickListener(this));
            else
                activity.messageAlertBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DismissClickListener(this));
            activity.messageAlertBuilder.show();
        }
    }
}
