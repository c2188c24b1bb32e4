/*
 * Refreshes, on its own thread, the device QueueHandler has just picked: it fetches the service's
 * search result by the device's UUID, stores the new device info and decides whether to start a
 * registration. A missing or expired pairing date passes the next pending name to
 * SearchResultHandler; otherwise the queue advances again after 1 s. It reads and writes
 * ConnectionManager's shared fields directly.
 */
package com.zennolor.avc.diga.main.connection;

import android.os.Message;

import com.zennolor.avc.diga.main.MOJApplication;

/** デバイス情報更新タスク */
class DeviceSearchTask implements Runnable {
    
    /** ハンドラ */
    final QueueHandler handler;

    /**
     * コンストラクタ.
     * @param handler ハンドラ
     */
    DeviceSearchTask(QueueHandler handler) {
        
        this.handler = handler;
    }
    
    /** タスク実行 */
    @Override
    public void run() {
        
        String pendingName = null;
        Message searchMessage = Message.obtain();
        // Runs off the handler thread. Without a pending name (none set, or fewer names than
        // items) the login is requested without one.
        if (handler.controller.pendingNames != null && handler.controller.pendingNames.size() > 0) {
            pendingName = handler.controller.pendingNames.get(0);
            handler.controller.pendingNames.remove(0);
        }
        searchMessage.obj = pendingName;
        // With no search result the device is left unchanged and the queue moves on after 1 s with
        // no request.
        handler.controller.searchResult = handler.controller.service.getSearchResult(handler.controller.device.deviceInfo.getUuid());
        if (handler.controller.searchResult != null) {
            handler.controller.device.deviceInfo = handler.controller.searchResult.ddd;
            MOJApplication application = (MOJApplication)handler.controller.context;
            application.saveDevice(handler.controller.device);
            String today = handler.controller.device.getPairingDate();
            // isExpired is true for a null date or one before today, so a device paired today is
            // skipped.
            if (handler.controller.isExpired(today)) {
                handler.controller.resultHandler.sendMessage(searchMessage);
                return;
            }
        }
        handler.controller.queueHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
