/*
 * Base activity that shares the application's DLNA manager and request manager, runs a DTCP
 * start-up state machine, and merges the two results of a connect into one callback. initDtcp
 * moves initState to INITIALIZING and hands off to startDtcpInit. Its paths go to a listener
 * object, a background thread, retryHandler or postInitDtcp. postInitDtcp answers the stored
 * ConnectListener and clears it. startConnect marks the registration leg (lastResult) and the DTCP
 * leg (execState) as pending, and onEvent settles execState. finishConnect reports through
 * onConnectResult only when neither leg is NOT_COMPLETED, then resets both. Subclasses override
 * the empty onResult, onConnectResult and onError hooks.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.DisplayMonitor;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.connection.IntHolder;
import com.zennolor.avc.diga.main.network.dtcp.DtcpHandle;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.task.StringTask;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.DigitalOutDetectDialog;
import com.zennolor.avc.diga.main.utility.LocaleContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity registers itself with DlnaManager in onCreate and removes itself in onDestroy, so
 * onEvent only arrives between those two calls.
 */
public class BaseConnectActivity extends FragmentActivity implements DlnaManager.EventListener, DisplayMonitor.DisplayStateListener {

    Activity self = this;

    DlnaManager dlnaManager = null;

    protected RequestManager requestManager = null;

    /**
     * When resetDtcpKey returns this value, message 1 goes to retryHandler and the pending
     * callback is not answered.
     */
    private final int NO_DTCP_PORT = -24;

    /**
     * Set in onCreate from the network-direct mode; it gates FLAG_SECURE and display monitoring in
     * onResume and onPause.
     */
    private boolean dtcpEnabled = true;

    /**
     * Created only on the direct branch of onCreate and left null otherwise, which is why onPause
     * and onResume check it.
     */
    private DisplayMonitor dtcpHost = null;

    /**
     * Also created only on the direct branch; onStateChanged uses it without a null check and
     * relies on dtcpHost, the only caller, existing on that same branch.
     */
    DigitalOutDetectDialog progressDialog = null;

    /**
     * INITIALIZING means a start is in flight and is cancelled if initDtcp is called again.
     * DUMMY_INITIALIZED is set only on the non-direct path and is released before the next start.
     */
    enum InitState {
        NOT_INITIALIZED, INITIALIZING, DUMMY_INITIALIZED, INITIALIZED
    }

    enum ExecutionState {
        NOT_EXECUTED, NOT_COMPLETED, OK, ERROR
    }

    InitState initState = InitState.NOT_INITIALIZED;

    /**
     * Registration leg of a connect; startConnect sets it to NOT_COMPLETED and finishConnect waits
     * on it.
     */
    ExecutionState lastResult = ExecutionState.NOT_EXECUTED;

    /**
     * DTCP leg of a connect. While it is NOT_EXECUTED, onEvent ignores incoming DtcpHandle
     * results.
     */
    private ExecutionState execState = ExecutionState.NOT_EXECUTED;

    private String errorTitle = null;
    private String errorMessage = null;
    String errorDetail = null;
    /**
     * Handle returned by queryPlayer in startConnect; on the direct path finishConnect closes it
     * before reporting.
     */
    private int portCode = 0;

    private static final String LOG_TAG = "s";

    protected static final Locale SPANISH_LOCALE = new Locale("es");

    private RequestManager.OnCompleteListener deviceIdListener = new DeviceIdListener(this);

    private RequestManager.OnLogoutListener infoDestListener = new InfoDestListener(this);

    public interface ConnectListener {
        void onResult(boolean ok, String errMsg);
    }

    /**
     * Holds the latest caller of initDtcp; a second call replaces it, so only the newest caller is
     * answered.
     */
    private ConnectListener pendingCallback = null;

    Handler handler = new PlayerMessageHandler(this);

    protected RequestManager.OnStatusListener statusListener = new StatusResultForwarder(this);

    protected RequestManager.OnItemListListener itemListListener = new ItemListForwarder(this);

    private RequestManager.OnDetailListener detailListener = new StateResultCallback(this);

    private RequestManager.OnContentListListener contentListListener = new ContentListForwarder(this);

    private RequestManager.OnUnregisterListener unregisterListener = new UnregisterResultForwarder(this);

    private RequestManager.OnRegisterListener registerListener = new RegisterResultForwarder(this);

    private StringTask.Listener stringTaskListener = new EmptyActivityCallback(this);

    StringTask stringTask = null;

    private RequestManager.OnPlaylogListener playlogListener = new PlaylogResultForwarder(this);

    protected void onResult(int statusCode, String errorTitle, String errorMessage) {
    }

    protected void onResult(int statusCode, String errorTitle, String errorMessage, String detailErrorMessage) {
    }

    protected void onResult(int statusCode, String errorTitle, String errorMessage, String detailErrorMessage, Integer portCode, ArrayList<DeviceRecord> fileList, String productId, ArrayList<String> logList) {
    }

    protected void onResult(int statusCode, String errorTitle, String errorMessage, ArrayList<DeviceRecord> inetServerList) {
    }

    protected void onResult(int statusCode, String errorTitle, String errorMessage, ArrayList<DeviceRecord> inetServerList, String deviceSecret) {
    }

    protected void onConnectResult(int statusCode, String errorTitle, String errorMessage) {
    }

    /**
     * If already INITIALIZED, it answers the callback at once and leaves pendingCallback alone.
     * Example: a call while INITIALIZING cancels both outstanding requests, drops to
     * NOT_INITIALIZED and starts again with the new callback.
     */
    protected void initDtcp(ConnectListener callback) {
        DebugLog.logInfo(LOG_TAG, "initDtcp()");
        if (initState == InitState.INITIALIZED) {
            if (callback != null) {
                callback.onResult(true, null);
            }
            return;
        }
        pendingCallback = callback;
        if (initState == InitState.INITIALIZING) {
            resetDtcp();
            initState = InitState.NOT_INITIALIZED;
        }
        if (initState == InitState.DUMMY_INITIALIZED) {
            // releaseDtcp also finishes DTCP in DlnaManager and sets NOT_INITIALIZED, so a dummy
            // start never carries over into a real one.
            releaseDtcp();
        }
        initState = InitState.INITIALIZING;
        startDtcpInit();
    }

    /**
     * Cancels the general request and the info-dest request; initState is left for the caller to
     * set.
     */
    private void resetDtcp() {
        requestManager.cancel();
        requestManager.cancelInfoDest();
    }

    /**
     * Only lists devices with contentListListener; initState is not touched.
     */
    protected void restartDtcp() {
        requestManager.listDevices(contentListListener);
    }

    protected void releaseDtcp() {
        resetDtcp();
        dlnaManager.finishDtcp();
        initState = InitState.NOT_INITIALIZED;
    }

    /**
     * Four paths. With no device secret it requests with deviceIdListener. In direct mode with
     * both names present it starts a background thread, and without them it uses infoDestListener.
     * Otherwise it completes as a dummy.
     */
    private void startDtcpInit() {
        MOJApplication application = (MOJApplication) self.getApplication();
        // Without an encrypted device ID the first step is to request one; deviceIdListener
        // receives that result.
        if (application.getEncDeviceId() == null) {
            requestManager.requestDeviceId(deviceIdListener);
            return;
        }
        if (requestManager.isNetworkDirect()) {
            String serverName = ((MOJApplication) getApplication()).getServerName();
            String deviceName = ((MOJApplication) getApplication()).getDeviceName();
            if (serverName != null && deviceName != null) {
                // The direct path with both names known runs PositionTask on a new thread instead
                // of the calling thread.
                Runnable threadRunnable = new PositionTask(this);
                Thread thread = new Thread(threadRunnable);
                thread.start();
            } else {
                DebugLog.logInfo(LOG_TAG, "getDtcpKey()");
                requestManager.requestInfoDest(infoDestListener);
            }
        } else {
            // Non-direct path: resetDtcpKey returning NO_DTCP_PORT leaves initState at
            // INITIALIZING and pendingCallback unanswered.
            if (dlnaManager.resetDtcpKey() == NO_DTCP_PORT) {
                retryHandler.sendEmptyMessage(1);
                return;
            }
            // Marking DUMMY makes the next initDtcp call releaseDtcp before starting over.
            initState = InitState.DUMMY_INITIALIZED;
            postInitDtcp(true, null);
        }
    }

    Handler retryHandler = new UnsupportedDeviceHandler(this);

    /**
     * On success the callback is always answered. Example: ok=false and resetDtcpKey returns -24,
     * so message 1 is sent and pendingCallback is kept; if it returns 0 instead, the callback gets
     * (false, errDetail). initState is not changed here.
     */
    void postInitDtcp(boolean ok, String errDetail) {
        DebugLog.logInfo(LOG_TAG, "postInitDtcp() " + ok + " " + initState);
        if (!ok && dlnaManager.resetDtcpKey() == NO_DTCP_PORT) {
            retryHandler.sendEmptyMessage(1);
            return;
        }
        if (pendingCallback != null) {
            pendingCallback.onResult(ok, errDetail);
        }
        pendingCallback = null;
    }

    /**
     * The three overloads map to login, transfer and unregister, each with its own listener field.
     */
    protected void sendRequest(String provider, String deviceEntry, String lang) {
        requestManager.login(statusListener, provider, deviceEntry, lang);
    }

    protected void sendRequest(ArrayList<String> logList) {
        requestManager.transfer(playlogListener, logList);
    }

    protected void sendRequest(ArrayList<String> logList, String productId) {
        requestManager.unregister(unregisterListener, logList, productId);
    }

    protected void login(String provider, String deviceEntry, String lang) { sendRequest(provider, deviceEntry, lang); }

    protected void logoutDevices(ArrayList<String> logList, String productId) { sendRequest(logList, productId); }

    protected void checkConnection(ConnectListener callback) { initDtcp(callback); }

    @Override
    public void onEvent(int result, IntHolder holder) {
        if (holder instanceof DtcpHandle) {
            if (execState != ExecutionState.NOT_EXECUTED) {
                if (result == 0) {
                    execState = ExecutionState.OK;
                } else {
                    execState = ExecutionState.ERROR;
                }
                finishConnect();
            }
        }
    }

    /**
     * Example: execState OK with lastResult NOT_COMPLETED does nothing; once both are OK the
     * result is true, and ERROR in either leg makes it false. The direct path closes portCode
     * before reporting.
     */
    void finishConnect() {
        if (execState != ExecutionState.NOT_COMPLETED && lastResult != ExecutionState.NOT_COMPLETED) {
            boolean finalResult;
            if (!requestManager.isNetworkDirect()) {
                finalResult = (execState == ExecutionState.OK && lastResult == ExecutionState.OK);
            } else {
                closeDtcpPort(portCode);
                finalResult = (execState == ExecutionState.OK && lastResult == ExecutionState.OK);
            }
            // Both legs are reset before onConnectResult, so a startConnect made inside that
            // callback is not overwritten, and later onEvent calls are ignored.
            lastResult = ExecutionState.NOT_EXECUTED;
            execState = ExecutionState.NOT_EXECUTED;
            onConnectResult(finalResult, errorTitle, errorMessage, errorDetail);
        }
    }

    @Override
    public void onStateChanged(boolean stateAvailable) {
        if (stateAvailable) {
            progressDialog.hideOkButton();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setOkClickListener(new DismissDialogClickListener(this));
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.showOkButton();
            }
        }
    }

    protected void onConnectResult(boolean finalResult, String errorTitle, String errorMessage, String errorDetail) {
    }

    /**
     * Both legs are marked NOT_COMPLETED before the request is sent, so finishConnect waits for
     * both.
     */
    protected void startConnect(boolean directMode, String host, String friendlyName, String deviceSecret, String key) {
        execState = ExecutionState.NOT_COMPLETED;
        lastResult = ExecutionState.NOT_COMPLETED;
        requestManager.registerDevice(detailListener, directMode, host, friendlyName, key);
        // On the non-direct path no port is opened, so the DTCP leg is OK at once and only
        // registration is awaited.
        if (!requestManager.isNetworkDirect()) {
            execState = ExecutionState.OK;
        } else {
            // The host argument is passed as the first parameter of queryPlayer.
            portCode = queryPlayer(host, deviceSecret);
            // Both port calls must return 0 or more. Otherwise the leg becomes ERROR here without
            // calling finishConnect.
            if (portCode >= 0 && checkDtcpPort(portCode) >= 0) {
                return;
            }
            execState = ExecutionState.ERROR;
        }
    }

    /**
     * queryPlayer, checkDtcpPort and closeDtcpPort are thin wrappers over DlnaManager that
     * subclasses may override.
     */
    protected int queryPlayer(String friendlyName, String deviceSecret) {
        return dlnaManager.openDtcpConnection(friendlyName, deviceSecret);
    }

    protected int checkDtcpPort(int port) {
        return dlnaManager.setDtcpRaDevice(port);
    }

    protected void closeDtcpPort(int port) {
        dlnaManager.closeDtcpHandle(port);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > 24) { // Android Nougat(7.x)未満のバージョンの場合はsetLocale不要
            // Example: a default language of "fr" maps to Locale.FRENCH, "es" maps to
            // SPANISH_LOCALE, and "pt" falls through to Locale.ENGLISH.
            Locale locale = Locale.getDefault();
            String currentLanguage = locale.getLanguage();
            if (Locale.FRENCH.getLanguage().equals(currentLanguage)) {
                locale = Locale.FRENCH;
            } else {
                if (Locale.GERMAN.getLanguage().equals(currentLanguage)) {
                    locale = Locale.GERMAN;
                } else {
                    if (Locale.ITALIAN.getLanguage().equals(currentLanguage)) {
                        locale = Locale.ITALIAN;
                    } else {
                        if (SPANISH_LOCALE.getLanguage().equals(currentLanguage)) {
                            locale = SPANISH_LOCALE;
                        } else {
                            locale = Locale.ENGLISH;
                        }
                    }
                }
            }

            // Only the language code is passed on, so any country part of the default locale is
            // dropped.
            super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, locale.getLanguage()));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dlnaManager = ((MOJApplication) self.getApplication()).getDlnaManager();
        dlnaManager.addListener(this);

        requestManager = ((MOJApplication) getApplication()).getRequestManager();
        // dtcpEnabled, progressDialog and dtcpHost all follow the mode that is read back right
        // after setting it to false.
        requestManager.setNetworkDirect(false);
        boolean isNetworkDirect = requestManager.isNetworkDirect();

        if (!isNetworkDirect) {
            dtcpEnabled = false;
        } else {
            dtcpEnabled = true;
            // The dialog and monitor exist only on this branch; the other branch leaves both null.
            progressDialog = new DigitalOutDetectDialog(this);

            dtcpHost = new DisplayMonitor(this);
            dtcpHost.setListener(this);
            dtcpHost.initialize();
        }
    }

    @Override
    public void onDestroy() {
        dlnaManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dtcpEnabled) {
            // FLAG_SECURE is added in onResume and cleared here, so it is set only while the
            // activity is resumed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            if (dtcpHost != null) {
                dtcpHost.stopMonitoring();
            }
        }
    }

    AlertDialog.Builder alertBuilder = null;

    protected void onError(int alpCode, String title, String msg) {
    }

    Handler errorHandler = new FinishHandler(this);

    /**
     * The pause hook closes the DMP side, and the resume hook below closes the P2P side.
     */
    protected void onPlayerPause() {
        dlnaManager.closeDtcpDmp();
    }

    protected void onPlayerResume() {
        dlnaManager.closeDtcpP2p();
    }

    protected void onPlayerStopped() {
    }

    protected void onPlayerError() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dtcpEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            if (dtcpHost != null) {
                dtcpHost.startMonitoring();
            }
        }

        // The UPnP cache is cleared on every resume, whatever the value of dtcpEnabled.
        dlnaManager.clearUpnpCache();
    }

    protected DlnaManager getDlnaManager() {
        return dlnaManager;
    }

    /**
     * Once DTCP is ready, rvAuth is sent, and itemListListener receives the result.
     */
    protected void onDtcpReady() {
        requestManager.rvAuth(itemListListener);
    }
}
