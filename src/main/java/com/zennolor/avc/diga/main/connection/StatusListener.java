/*
 * Turns RequestManager's status callbacks into ConnectionManager's response state: status 1
 * succeeds and stores the session token, 2 or 3 is an error, and any other status leaves the state
 * unchanged. Each callback then calls finishIfComplete, which goes on only when neither side is
 * still outstanding.
 */
package com.zennolor.avc.diga.main.connection;

import com.zennolor.avc.diga.main.control.RequestManager;

/** p2p接続状況リスナ */
class StatusListener implements RequestManager.OnDetailListener {

    /** 接続管理オブジェクト */
    final ConnectionManager controller;

    /**
     * コンストラクタ.
     * @param controller 接続管理オブジェクト.
     */
    StatusListener(ConnectionManager controller) {

        this.controller = controller;
    }

    /**
     * p2p接続通知.
     * @param status ステータス.
     * @param sessionToken セッショントークン.
     */
    @Override
    public void onDetail(int status, String sessionToken) {

        if (status == 1) {
            controller.sessionToken = sessionToken;
            controller.responseState = ConnectionManager.ExecState.OK;
        } 
        else if (status == 2 || status == 3) {
            controller.responseState = ConnectionManager.ExecState.ERROR;
        }
        controller.finishIfComplete();
    }
}
