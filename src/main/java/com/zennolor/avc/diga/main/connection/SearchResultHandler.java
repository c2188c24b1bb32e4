/*
 * Starts the registration for the current device on the handler's thread, calling startRequest
 * with the IPv6 flag false, the search result's address, the device's getDrcPort and
 * getDtcpPortHome values, and the pending name from DeviceSearchTask, which may be null; nothing
 * starts once a stop is requested.
 */
package com.zennolor.avc.diga.main.connection;

import android.os.Handler;
import android.os.Message;

/** デバイス情報更新ハンドラ */
class SearchResultHandler extends Handler {

    /** 接続管理オブジェクト */
    final ConnectionManager controller;

    /**
     * コンストラクタ.
     * @param controller 接続管理オブジェクト.
     */
    SearchResultHandler(ConnectionManager controller) {

        this.controller = controller;
    }

    /**
     * デバイス情報更新.
     * @param msg メッセージ.
     */
    @Override
    public void handleMessage(Message msg) {

        if (controller.stopRequested) {
            return;
        }
        String pendingName = (String) msg.obj;
        controller.startRequest(false, controller.searchResult.getIpAddress(), controller.device.deviceInfo.getDrcPort(),
                                controller.device.deviceInfo.getDtcpPortHome(), pendingName);
    }
}
