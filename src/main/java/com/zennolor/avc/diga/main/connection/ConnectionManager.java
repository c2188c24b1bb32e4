package com.zennolor.avc.diga.main.connection;

import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.network.dtcp.DtcpHandle;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.ArrayList;

/**
 * 接続の管理.
 */
public class ConnectionManager implements DlnaManager.EventListener {

    /** 処理状態. */
    enum ExecState {

        /** 未実行. */
        NOT_EXECUTED,
        /** 未完了. */
        NOT_COMPLETED,
        /** 正常完了. */
        OK,
        /** エラー終了. */
        ERROR
    }

    /** 終了コールバック. */
    public interface StopCallback {
        
        /** 終了通知. */
        void onStop();
    }

    /** DLNA管理. */
    DlnaManager service = null;

    /** 接続リクエスト. */
    private RequestManager p2pConnector = null;
    
    /** セッションID. */
    private int sessionId = 0;

    /** 停止要求済フラグ. */
    boolean stopRequested = false;

    /** 接続対象機器ID. */
    String deviceId = null;
    /** リクエスト処理状態. */
    private volatile ExecState requestState = ExecState.NOT_EXECUTED;
    /** レスポンス処理状態. */
    volatile ExecState responseState = ExecState.NOT_EXECUTED;

    /** デバイス名. */
    private String deviceName = null;
    /** デバイス機種. */
    private String deviceModel = null;
    /** セッショントークン. */
    String sessionToken = null;
    /** デバイス検索結果. */
    SearchDeviceResult searchResult = null;
    /** デバイス. */
    DeviceEntry device = null;
    /** 処理待ちアイテム一覧. */
    ArrayList<DeviceRecord> pendingItems;
    /** 処理待ちデバイス一覧. */
    ArrayList<String> pendingNames;
    /** 停止通知先. */
    StopCallback stopCallback = null;

    /** 停止ハンドラ. */
    private Handler stopHandler = new StopHandler(this);
    /** 処理要求ハンドラ. */
    Handler queueHandler = new QueueHandler(this);
    /** 処理結果ハンドラ. */
    Handler resultHandler = new SearchResultHandler(this);
    /** 接続イベントリスナ. */
    private RequestManager.OnDetailListener p2pListener = new StatusListener(this);

    /** コンテキスト. */
    Context context;
    
    /**
     * コンストラクタ
     * @param context コンテキスト.
     */
    public ConnectionManager(Context context) {

        this.context = context;
        // The context must be the MOJApplication. Registering here means onEvent can arrive as
        // soon as the constructor returns.
        this.service = ((MOJApplication)this.context).getDlnaManager();
        this.service.addListener(this);
        this.p2pConnector = ((MOJApplication)this.context).getRequestManager();
    }

    /**
     * デバイス設定更新.
     * <p>
     * デバイス設定を更新し、次回処理を要求します。
     * </p>
     * @param requireConversion 更新要否.
     * @param deviceName デバイス名.
     * @param deviceModel デバイス機種.
     * @param sessionToken セッショントークン.
     */
    private void updateDeviceRecord(boolean requireConversion, String deviceName, String deviceModel, String sessionToken) {

        // A stop requested during a login is answered here, once both halves have finished, rather
        // than in setStopCallback.
        if (stopRequested) {
            stopHandler.sendEmptyMessage(0);
            return;
        }
        // Only when request and response both succeeded are the token stored as the DTCP expiry
        // and today as the pairing date. The device must be findable by deviceId.
        if (requireConversion) {
            MOJApplication application = (MOJApplication)context;
            DeviceEntry device = application.findDevice(deviceId);
            device.setDtcpExpireDate(sessionToken);
            device.setPairingDate(Utils.formatToday());
            application.saveDevice(device);
        }
        // Whatever the outcome, the next pending item is polled one second later.
        queueHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 処理対象判定
     * @param record 処理待ちアイテム.
     * @return 常にtrue
     */
    boolean isItemReady(DeviceRecord record) {
        return true;
    }

    /**
     * 有効期限判定
     * @param expirationDate 有効期限.
     * @return true: 期限切れ false: 期限内
     */
    boolean isExpired(String expirationDate) {
        // A missing date counts as expired, which forces a new login.
        if (expirationDate == null) {
            return true;
        }
        // Compared at day precision as yyyyMMdd, so a date of yesterday is expired while today's
        // date is still valid.
        if (Utils.parseDate(expirationDate, "yyyyMMdd").before(Utils.parseDate(Utils.formatToday(), "yyyyMMdd"))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * リクエストとレスポンスが共に完了していれば、デバイス設定を更新する.
     */
    final void finishIfComplete() {

        // Waits until both the login call and the status callback have reported. A NOT_COMPLETED
        // on either side means one is still outstanding.
        if (requestState == ExecState.NOT_COMPLETED ||
            responseState == ExecState.NOT_COMPLETED) {
            return;
        }
        // Only direct mode opened a DTCP session (sessionId) to close.
        if (p2pConnector.isNetworkDirect()) {
            service.closeDtcpHandle(sessionId);
        }
        boolean requireConversion = false;
        if (requestState == ExecState.OK && responseState == ExecState.OK) {
            requireConversion = true;
        }
        // Resetting to NOT_EXECUTED before the update makes onEvent ignore late events and lets
        // setStopCallback see the idle state.
        requestState = responseState = ExecState.NOT_EXECUTED;
        updateDeviceRecord(requireConversion, deviceName, deviceModel, sessionToken);
    }

    /**
     * 再呼び出し.
     * <p>
     * 10秒後に処理要求を出します。
     * </p>
     */
    public void restart() {

        // The first poll comes after 10,000 ms. The stop flag and callback are cleared so
        // QueueHandler will proceed.
        queueHandler.sendEmptyMessageDelayed(1, 10000);
        stopRequested = false;
        stopCallback = null;
    }

    /**
     * イベント通知.
     * @param changeCode 結果コード.
     * @param argument イベント発生元.
     */
    @Override
    public void onEvent(int changeCode, IntHolder argument) {

        if (argument instanceof DtcpHandle) {
            // Events outside a login are ignored. A changeCode of 0 means success, and anything
            // else means error.
            if (requestState != ExecState.NOT_EXECUTED) {
                requestState = changeCode == 0 ? ExecState.OK : ExecState.ERROR;
                finishIfComplete();
            }
        }
    }

    /**
     * 停止通知設定.
     * @param stopCallback 停止通知先.
     */
    public void setStopCallback(StopCallback stopCallback) {

        // The flag stops the handlers from scheduling further work. The callback is then delivered
        // once through stopHandler.
        stopRequested = true;
        this.stopCallback = stopCallback;

        // A login still awaiting its response is cancelled. The stop callback then waits for
        // finishIfComplete.
        if (responseState == ExecState.NOT_COMPLETED) {
            this.p2pConnector.cancelPairingRegistration();
        }

        // When idle, no completion will ever arrive, so the stop message is posted directly.
        if (responseState == ExecState.NOT_EXECUTED && requestState == ExecState.NOT_EXECUTED) {
            stopHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 処理待ちデバイス名一覧設定.
     * @param names 処理待ちデバイス名一覧.
     */
    public void setPendingNames(ArrayList<String> names) {

        // Stored by reference, and DeviceSearchTask removes entries from this same list.
        pendingNames = names;
    }

    /**
     * リクエスト開始
     * @param isIPv6Connection 接続種別フラグ.
     * @param ipAddress 接続先IPアドレス.
     * @param portNumber ポート番号.
     * @param dtcpPort DTCPポート番号（直接モードのみ）.
     * @param password 要求パラメータ.
     */
    protected void startRequest(boolean isIPv6Connection, String ipAddress, String portNumber, String dtcpPort, String password) {

        // Both sides are marked outstanding before the call, so a status callback arriving during
        // registerDevice waits for the request side.
        requestState = responseState = ExecState.NOT_COMPLETED;
        p2pConnector.registerDevice(p2pListener, isIPv6Connection, ipAddress, portNumber, password);
        if (!p2pConnector.isNetworkDirect()) {
            // Outside direct mode there is no DTCP leg, as in BaseConnectActivity.startConnect.
            requestState = ExecState.OK;
        } else {
            // The DTCP leg's result arrives in onEvent; a failed open or start is an error at once.
            sessionId = service.openDtcpConnection(ipAddress, dtcpPort);
            if (sessionId < 0 || service.setDtcpRaDevice(sessionId) < 0) {
                requestState = ExecState.ERROR;
            }
        }
    }

    /**
     * 処理待ちアイテム一覧設定.
     * @param items 処理待ちアイテム一覧.
     */
    public void setPendingItems(ArrayList<DeviceRecord> items) {

        // Stored by reference, and QueueHandler removes entries from this same list.
        pendingItems = items;
    }
}
