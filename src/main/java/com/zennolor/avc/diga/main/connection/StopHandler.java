/*
 * Delivers the stop notification on the handler's thread; the callback from setStopCallback runs
 * and is cleared, so repeated stop messages call it at most once per setStopCallback.
 */
package com.zennolor.avc.diga.main.connection;

import android.os.Handler;
import android.os.Message;

/** 完了通知ハンドラ */
class StopHandler extends Handler {

    /** 接続管理オブジェクト */
    final ConnectionManager controller;

    /**
     * コンストラクタ.
     * @param controller 接続管理オブジェクト.
     */
    StopHandler(ConnectionManager controller) {

        this.controller = controller;
    }

    /**
     * 完了通知.
     * @param msg メッセージ.
     */
    @Override
    public void handleMessage(Message msg) {

        if (controller.stopCallback != null) {
            controller.stopCallback.onStop();
            controller.stopCallback = null;
        }
    }
}
