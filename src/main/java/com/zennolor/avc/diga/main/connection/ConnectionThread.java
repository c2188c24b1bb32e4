/*
 * Runs a background state machine that keeps a recorder connection in one of four status codes (4
 * disconnected, 1 connected at home, 2 trying the remote connection, 3 connected remotely) and
 * reports each status to a caller's Handler as a StatusInfo message. notifyStatus both sends the
 * report and writes the state field, so the switch in run follows whatever status was last
 * notified. A caller calls startConnect once to seed the state and start the thread, may nudge it
 * with requestReconnect or cancelRetry, and ends it with requestStop, while NetworkMonitor pushes
 * changes through onNetworkChanged. The volatile flags are written by those caller and monitor
 * threads and polled by run, mostly between 100 ms and 2 s waits.
 */
package com.zennolor.avc.diga.main.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.util.DebugLog;

/**
 * 接続プロセス実行スレッド
 *
 */
public class ConnectionThread
extends Thread
implements NetworkMonitor.ChangeListener {

    /** タグ */
    private static final String TAG = "g";

    /**
     * ステータス情報クラス
     *
     */
    public class StatusInfo {

        /**
         * Status code as used by run's switch (1, 2, 3 or 4); message is the detail sent with it,
         * either the fixed "0000000000" or a code read from the service on a disconnect or failed
         * attempt.
         */
        private int status;
        private String message;

        /**
         * コンストラクタ
         * @param status ステータス
         * @param message エラーメッセージ
         */
        public StatusInfo(int status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * エラーメッセージ取得
         * @return エラーメッセージ
         */
        public String getMessage() {
            return message;
        }

        /**
         * ステータス取得
         * @return ステータス
         */
        public int getStatus() {
            return status;
        }

    }

    private Context context = null;
    private DlnaManager service = null;

    private volatile Handler callbackHandler = null;
    /**
     * Current status code; starts as 4, is seeded by startConnect and rewritten by notifyStatus,
     * and run's switch reads it at the top of every main-loop pass, so a notified status is also
     * the next state entered.
     */
    private int state = 4;
    /**
     * Detail of the last status, kept so resendStatus and requestReconnect can repeat the report
     * unchanged.
     */
    private String statusDetail = "0000000000";
    private String searchName = null;
    private String remoteId = null;
    /**
     * Asks the state-4 loop to move to state 2; set by startConnect, by requestReconnect in states
     * 4 and 2, and by the three-minute network-change rule, and cleared only when the state-4 loop
     * acts on it.
     */
    private volatile boolean connectRequested = false;
    private volatile boolean stopped = false;
    /**
     * Time in ms of the last remote attempt; seeded by startConnect, refreshed each time state 2
     * calls connectRecorder, and readable through getLastAttemptTime.
     */
    private long lastAttemptTime = 0;
    /**
     * Unlike connectRequested, the state-4 loop does not clear this, so while it is true every
     * entry to state 4 goes on to state 2 unless the home search succeeds first; only cancelRetry
     * and startConnect reset it.
     */
    private volatile boolean reconnectRequested = false;
    private NetworkMonitor monitor = null;
    /**
     * Network type from NetworkMonitor; only mode 1 makes states 4, 1 and 3 run the UPnP search,
     * and state 1 leaves for state 2 as soon as it is anything else.
     */
    private volatile int networkMode = 0;
    /**
     * Raised by onNetworkChanged and cleared by whichever state loop reacts to it; waitInterval
     * ends early while it is set.
     */
    private volatile boolean networkChanged = false;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param callbackHandler ステータス通知先ハンドラ
     * @param searchName DLNA接続用端末名
     * @param remoteId P2P接続用端末ID
     */
    public ConnectionThread(Context context, Handler callbackHandler, String searchName, String remoteId) {

        this.context = context;
        this.service = ((MOJApplication)this.context).getDlnaManager();
        this.callbackHandler = callbackHandler;
        this.searchName = searchName;
        this.remoteId = remoteId;
        this.monitor = ((MOJApplication)this.context).getNetworkMonitor();
        // Registered here and removed only at the end of run, so network changes reach
        // onNetworkChanged while the state machine runs.
        monitor.addListener(this);
    }

    /**
     * ステータス通知
     * @param status ステータス
     * @param message エラーメッセージ
     */
    private void notifyStatus(int status, String message) {

        StatusInfo statusInfo = new StatusInfo(status, message);
        // Writing state here is what moves run to another case: each loop that notifies then
        // breaks or continues mainLoop, and the switch picks up the new value.
        this.state = status;
        this.statusDetail = message;

        // This is null after requestStop, so no status reaches the caller once stopped. Read once,
        // as requestStop may clear it on another thread.
        Handler handler = callbackHandler;
        if (handler != null) {
            // A pooled Message with only obj set, so the receiver tells statuses apart by the
            // StatusInfo it carries rather than by what.
            Message handlerMessage = Message.obtain();
            handlerMessage.obj = statusInfo;
            handler.sendMessage(handlerMessage);
        }
    }

    /**
     * 指定した時間待つ。停止要求、ネットワーク変化時は待機を中断する
     * @param waitMillis 待ち時間
     * @param untilStatusChange trueの場合、レコーダが準備完了でなくなった時点で待機を中断する
     */
    private void waitInterval(long waitMillis, boolean untilStatusChange) {

        // An InterruptedException or any other exception just ends the wait early; callers
        // re-check their own conditions afterwards.
        try {
            while (!isStopped()) {
                // レコーダ準備状態を監視する場合
                if (untilStatusChange) {
                    if (!service.isRecorderConnected()) {
                        break;
                    }
                }
                // networkChanged is only read here and not cleared. The state loops in run consume
                // it.
                if (this.networkChanged) {
                    break;
                }

                // Sleeps in 100 ms slices so the stop and network flags are checked often; for
                // example 250 ms becomes 100, 100, then the remaining 50 before leaving.
                if (waitMillis <= 100) {
                    Thread.sleep(waitMillis);
                    break;
                } else {
                    // 100ミリ秒ごとにブレイクする
                    Thread.sleep(100);
                    waitMillis = waitMillis - 100;
                }
            }
        } catch (Exception e) {
            // 例外時は待機終了
        }

    }

    /**
     * 停止要求のチェック
     * @return false:未停止 true:停止
     */
    private boolean isStopped() {

        if (this.stopped) {
            return true;
        }

        // 未停止
        return false;
    }

    /**
     * 停止要求
     */
    public void requestStop() {

        // Every loop in run checks this between waits and waitInterval checks it every 100 ms
        // slice, so run soon leaves mainLoop and does its final release.
        this.stopped = true;
        this.callbackHandler = null;
    }

    /**
     * ネットワーク変化通知
     * @param networkType ネットワーク種別
     */
    @Override
    public void onNetworkChanged(int networkType) {

        // Every change, of any type, sets networkChanged, which breaks waits and makes the current
        // state loop re-evaluate networkMode.
        if (!(networkType == 1 || networkType == 2)) {
            networkChanged = true;
            this.networkMode = networkType;
            return;
        }
        networkChanged = true;
        this.networkMode = networkType;
    }

    /**
     * 接続プロセス開始要求
     * @param status 初期状態
     * @param errmsg エラーメッセージ
     * @param lastAttemptTime 前回接続試行時間
     */
    public void startConnect(int status, String errmsg, long lastAttemptTime) {

        // Seeds state and detail before start so the first main-loop pass enters the caller's
        // chosen case; the change and retry flags are cleared and networkMode is read fresh from
        // the monitor.
        this.state = status;
        this.statusDetail = errmsg;
        this.lastAttemptTime = lastAttemptTime;
        this.connectRequested = true;
        this.networkMode = this.monitor.getNetworkType();
        this.networkChanged = false;
        this.reconnectRequested = false;
        // Thread.start may be called only once per Thread object, so each ConnectionThread
        // supports a single startConnect.
        start();
    }

    /**
     * 再接続試行中断要求
     */
    public void cancelRetry() {

        // Only stops the repeated moves from state 4 to state 2; an already set connectRequested
        // or an attempt in progress is left alone.
        this.reconnectRequested = false;
    }

    /**
     * p2p接続試行時間.
     * <p>
     * 最終接続試行時間を示す値を返します。
     * </p>
     * @return 最終接続試行時間.
     */
    public long getLastAttemptTime() {

        return this.lastAttemptTime;
    }

    /**
     * p2p接続ID.
     * <p>
     * 接続対象機器IDを示す値を返します。
     * </p>
     * @return p2p接続対象機器ID.
     */
    public String getRemoteId() {

        return this.remoteId;
    }

    /**
     * ステータス再通知.
     * <p>
     * 現在の状態をもう一度再通知します。
     * </p>
     */
    public void resendStatus() {

        // Sends the stored state and detail again through notifyStatus; nothing is delivered after
        // requestStop.
        notifyStatus(this.state, this.statusDetail);
    }

    /**
     * 再接続要求.
     * <p>
     * 再接続を要求します。
     * </p>
     */
    public void requestReconnect() {

        // In states 4 and 2 the request is only queued through connectRequested for the state-4
        // loop; in states 1 and 3 the current status is re-sent instead. reconnectRequested stays
        // set in every case.
        reconnectRequested = true;

        switch (this.state) {
        case 4:
            connectRequested = true;
            return;
        case 1:
            // no break;
        case 3:
            notifyStatus(this.state, this.statusDetail);
            return;
        case 2:
            connectRequested = true;
            return;
        default:
            //無視
        }
    }

    /** 接続実行. */
    @Override
    public void run() {

        // Holds the last UPnP search result; each success also stores its address as the
        // application's host address.
        SearchDeviceResult searchDeviceResult = null;
        // Counts home-search failures in state 1; it lives for all of run and resets only on a
        // successful search, so state 1 gives up after three failures since the last success.
        int errorCount = 0;
        // Holds a network change seen in state 4 until the three-minute window has passed.
        boolean changePending = false;

        mainLoop:
        while (true) {

            // The only exit from mainLoop; each inner loop comes back here when stopped.
            if (isStopped()) {
                break;
            }

            switch (state) {

            case 4:
                // 未接続(STATUS_DISCONNECT): 宅内機器検索と接続要求の確認を2秒間隔で行う
                while (!isStopped()) {

                    // The home search runs before the connect check, so a device found on mode 1
                    // wins over a pending connect request and the thread goes to state 1.
                    if (this.networkMode == 1) {
                        searchDeviceResult = service.searchUpnpDevice(searchName);
                        if (searchDeviceResult != null) {
                            DebugLog.logInfo(TAG, "STATUS_DISCONNECT seachDevice success");
                            ((MOJApplication)context).setHostAddress(searchDeviceResult.getIpAddress());
                            notifyStatus(1, "0000000000");
                            break;
                        }
                    }

                    DebugLog.logInfo(TAG, "STATUS_DISCONNECT intervalTime=" + String.valueOf((System.currentTimeMillis() - lastAttemptTime) / 1000));
                    // More than 180,000 ms (3 minutes) after the last attempt, a network change
                    // also triggers a remote attempt. The change is moved off networkChanged at once,
                    // which would otherwise end every waitInterval at once and spin this loop.
                    if (this.networkChanged) {
                        this.networkChanged = false;
                        changePending = true;
                    }
                    // Example: a change 100 s after the last attempt sets changePending; the
                    // passes every 2 s keep it until the elapsed time passes 180 s, and the pass
                    // at about 182 s sets connectRequested and moves to state 2.
                    if ((System.currentTimeMillis() - lastAttemptTime) > 3 * 60 * 1000) {
                        if (changePending) {
                            connectRequested = true;
                            changePending = false;
                        }
                    }

                    // Either flag sends the thread to state 2; only connectRequested is cleared,
                    // making it a one-shot request.
                    if (connectRequested || reconnectRequested) {
                        connectRequested = false;
                        DebugLog.logInfo(TAG, "STATUS_DISCONNECT requestConnectP2P");
                        // 宅外接続へ
                        notifyStatus(2, "0000000000");
                        break;
                    }
                    waitInterval(2000, false);
                }
                break;

            case 1:
                // 宅内接続中(STATUS_CONNECTED_HOME)
                while (true) {

                    // continue mainLoop lands on the stop check at the top, which ends run.
                    if (isStopped()) {
                        continue mainLoop;
                    }

                    // A network change or a mode other than 1 leaves home mode at once and falls
                    // to state 2 below, without counting as a search failure.
                    if (networkChanged) {
                        networkChanged = false;
                        break;
                    }

                    if (this.networkMode != 1) {
                        break;
                    }

                    searchDeviceResult = service.searchUpnpDevice(searchName);
                    if (searchDeviceResult != null) {
                        DebugLog.logInfo(TAG, "STATUS_CONNECTED_HOME SearchDevice success");
                        ((MOJApplication)context).setHostAddress(searchDeviceResult.getIpAddress());
                        errorCount = 0;
                    } else {
                        DebugLog.logInfo(TAG, "STATUS_CONNECTED_HOME SearchDevice failed");
                        errorCount++;
                    }

                    // With 2 s waits between searches, three straight failures end home mode after
                    // about 4 s of waiting plus the search time.
                    if (errorCount >= 3) {
                        DebugLog.logInfo(TAG, "STATUS_CONNECTED_HOME SearchDevice failed 3 times.");
                        break;
                    }

                    waitInterval(2000, false);
                }
                // 宅外接続へ
                notifyStatus(2, "0000000000");
                break;

            case 3:
                // 宅外接続中(STATUS_CONNECTED_INET)
                while (true) {

                    if (isStopped()) {
                        continue mainLoop;
                    }

                    // A network change drops the remote session: the thread reports 4, asks the
                    // service to disconnect, waits in 100 ms steps until isRecorderConnectable,
                    // and only then goes back to the main loop, so the state-4 loop begins after
                    // the service reports it can connect again or after a stop.
                    if (networkChanged) {
                        networkChanged = false;
                        // 未接続通知
                        notifyStatus(4, "0000000000");
                        service.requestRecorderDisconnect();
                        // 接続されるまで待つ
                        while (!isStopped()) {
                            waitInterval(100, false);
                            if (service.isRecorderConnectable()) {
                                break;
                            }
                        }
                        continue mainLoop;
                    }

                    // The detail sent with status 4 here is the service's session code rather than
                    // the fixed value.
                    if (!service.isRecorderConnected()) {
                        // 切断された場合は未接続通知
                        notifyStatus(4, service.getRecorderSessionCode());
                        continue mainLoop;
                    }

                    // On network mode 1 a found home device is preferred: the remote session is
                    // closed and the thread switches to state 1 once the service is connectable
                    // again.
                    if (networkMode == 1) {
                        searchDeviceResult = service.searchUpnpDevice(searchName);
                        if (searchDeviceResult != null) {
                            DebugLog.logInfo(TAG, "STATUS_CONNECTED_INET searchDevice success");
                            ((MOJApplication)context).setHostAddress(searchDeviceResult.getIpAddress());
                            // 宅内接続へ
                            notifyStatus(1, "0000000000");
                            service.requestRecorderDisconnect();
                            // 接続されるまで待つ
                            while (!isStopped()) {
                                waitInterval(100, false);
                                if (service.isRecorderConnectable()) {
                                    break;
                                }
                            }
                            continue mainLoop;
                        }
                    }

                    // The true flag ends this wait as soon as isRecorderConnected turns false, so
                    // the lost-connection check above runs without sitting out the full 2 s.
                    waitInterval(2000, true);
                }

            case 2:
                // 宅外接続試行中(STATUS_CONNECTING_INET)
                DebugLog.logInfo(TAG, "STATUS_CONNECTING_INET requestConnectP2P");

                // Waits in 100 ms steps, with no timeout, until the service can take a new
                // connection; a stop ends the wait and skips the attempt.
                while (!isStopped()) {

                    // 接続状態が変わるまで待つ
                    waitInterval(100, false);
                    if (service.isRecorderConnectable()) {
                        break;
                    }
                }

                if (!isStopped()) {
                    // Stamped before connectRecorder, so the three-minute rule in state 4 counts
                    // from the start of this attempt.
                    lastAttemptTime = System.currentTimeMillis();
                    service.connectRecorder(remoteId);
                    DebugLog.logInfo(TAG, "STATUS_CONNECTING_INET requestConnectP2P");
                }

                while (!isStopped()) {

                    // A network change abandons the attempt: report 4, release the recorder, wait
                    // until connectable, then the next main-loop pass enters state 4.
                    if (networkChanged) {
                        networkChanged = false;
                        // 未接続通知
                        notifyStatus(4, "0000000000");
                        service.releaseRecorder();
                        // 接続されるまで待つ
                        while (!isStopped()) {
                            waitInterval(100, false);
                            if (service.isRecorderConnectable()) {
                                break;
                            }
                        }
                        break;

                    }

                    // Once isRecorderReady holds, isRecorderAvailable decides the result. True
                    // moves to state 3, and false moves to state 4 with getRecorderResultCode as the
                    // detail.
                    if (service.isRecorderReady()) {
                        if (service.isRecorderAvailable()) {
                            // 接続完了通知
                            DebugLog.logInfo(TAG, "STATUS_CONNECTING_INET requestConnectP2P success");
                            notifyStatus(3, "0000000000");
                            break;
                        } else {
                            // 接続失敗
                            DebugLog.logInfo(TAG, "STATUS_CONNECTING_INET requestConnectP2P failed");
                            notifyStatus(4, service.getRecorderResultCode());
                            break;
                        }
                    }
                    // Polled every 100 ms with no time limit; the attempt ends only on a result, a
                    // network change or a stop.
                    waitInterval(100, false);
                }
                break;
            }
        }
        // 未接続通知
        notifyStatus(4, "0000000000");
        // Runs once, after mainLoop ends on a stop; the recorder is released whatever state the
        // thread was in, and only then is the network listener removed.
        service.releaseRecorder();
        monitor.removeListener(this);
        DebugLog.logInfo(TAG, "exit");
    }

}
