/*
 * Drives the device queue one item at a time: each message takes the head of pendingItems, looks
 * the device up and hands it to a DeviceSearchTask thread, or schedules the next item after 1 s
 * when the device is unknown. The chain stops on a stop request or an empty list and resumes
 * through restart or the 1 s messages posted after each finished item.
 */
package com.zennolor.avc.diga.main.connection;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;

/** 処理要求ハンドラ */
class QueueHandler extends Handler {

    /** 接続管理オブジェクト */
    final ConnectionManager controller;

    /**
     * コンストラクタ.
     * @param controller 接続管理オブジェクト.
     */
    QueueHandler(ConnectionManager controller) {

        this.controller = controller;
    }

    /**
     * 処理要求実行.
     * @param msg メッセージ.
     */
    @Override
    public void handleMessage(Message msg) {

        if (controller.stopRequested) {
            return;
        }
        // An empty or unset list posts nothing, so no further item runs until another message
        // arrives.
        if (controller.pendingItems == null || controller.pendingItems.size() == 0) {
            return;
        }
        DeviceRecord record = controller.pendingItems.get(0);
        controller.pendingItems.remove(0);
        if (controller.isItemReady(record)) {
            controller.deviceId = record.deviceName;
            MOJApplication application = (MOJApplication) controller.context;
            controller.device = application.findDevice(controller.deviceId);
            if (controller.device != null) {
                new Thread(new DeviceSearchTask(this)).start();
                return;
            }
        }
        controller.queueHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
