/*
 * Runs one NAT/P2P connectivity check in the background. It resolves the two check servers named
 * by UrlConstants to IPv4 addresses, passes device details to the native P2PCheckJNI checker and
 * runs the check against fixed port lists. It then parses the binary reply into Results, uploads
 * it, and posts one message to the handler it was given. The message code is 1 for success, 2 for
 * any failure, and 3 when cancel was called before the check returned. arg1 carries the router
 * count and obj carries the parsed results or null. The Context must be the MOJApplication
 * instance, since several steps cast it.
 */
package com.zennolor.avc.diga.main.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.NetworkMonitor;
import com.zennolor.avc.diga.main.p2pchk.jni.P2PCheckJNI;
import com.zennolor.avc.diga.main.p2pchk.msg.BaseJniMessage;
import com.zennolor.avc.diga.main.p2pchk.msg.DeviceInfo;
import com.zennolor.avc.diga.main.p2pchk.msg.P2PCheckResult;
import com.zennolor.avc.diga.main.p2pchk.msg.Results;
import com.zennolor.avc.diga.main.util.UrlConstants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkCheckThread extends Thread {

    private P2PCheckJNI checker = null;
    private Context context = null;
    private Handler resultHandler;
    private NetworkMonitor networkMonitor = null;
    /**
     * Checked only after the native check returns. If it is set then, the code becomes 3 and the
     * upload is skipped.
     */
    private boolean cancelled = false;

    /**
     * Overwritten by the constructor. getConnectionName reads the values 1 and 3 to label Wi-Fi
     * connections.
     */
    private int networkMode = 4;

    public NetworkCheckThread(Context context, Handler handler, int networkMode) {
        checker = new P2PCheckJNI();
        resultHandler = handler;
        this.context = context;
        this.networkMode = networkMode;
        networkMonitor = ((MOJApplication) this.context).getNetworkMonitor();
    }

    /**
     * @param host ホスト名
     * @return IPv4アドレス（解決できない場合はnull）
     */
    private String resolveHost(String host) {
        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return null;
        }
        // An IPv6-only answer gives null just like a failed lookup, and run then stops with code
        // 2.
        if (address instanceof Inet4Address) {
            return address.getHostAddress();
        }
        return null;
    }

    /**
     * ハンドラメッセージを送信する.
     *
     * @param what メッセージコード（1:成功、2:失敗、3:キャンセル）
     * @param result 接続診断結果
     * @param routerNum ルータ台数
     */
    private void sendResult(final int what, final Object result, final int routerNum) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = result;
        m.arg1 = routerNum;
        resultHandler.sendMessage(m);
    }

    /**
     * 接続診断結果を保存する.
     *
     * @param results 接続診断結果
     * @param binary 接続診断結果のバイナリ
     * @param routerNum ルータ台数
     */
    private void storeResult(Results results, byte[] binary, int routerNum) {
        DeviceInfo info = null;
        try {
            // Any exception from reading the device info or uploading is swallowed, so a failed
            // upload still lets run report success.
            info = results.getDeviceInfo();
            ((MOJApplication) context).getRequestManager().uploadLog(info, binary, routerNum);
        } catch (Exception e) {
        }
    }

    /**
     * SIMのキャリア名を取得する.
     */
    private String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = null;
        // With no telephony service the name is empty, and sendDeviceInfo turns it into XX.
        if (tm != null) {
            name = tm.getSimOperatorName();
        } else {
            name = "";
        }

        return name;
    }

    /**
     * クライアントIDを取得する.
     *
     * @return クライアントID
     */
    private String getClientId() {
        return ((MOJApplication) context).getDispDeviceId();
    }

    /**
     * 接続環境から、ルータの種別を取得する.
     *
     * @return ルータの種別
     */
    private int getRouterMode() {
        int ret = 0;
        if (context != null) {

            // Network type 1 maps to router mode 1; every other type, including 2, gives 0, as
            // does a null context.
            int nType = networkMonitor.getNetworkType();
            if (nType == 1) {
                ret = 1;
            } else if (nType == 2) {
                ret = 0;
            } else {
                ret = 0;
            }

        }
        return ret;
    }

    private String getConnectionName() {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the name stays empty.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            int n = info.getType();
            // Wi-Fi is labelled by networkMode: 1 gives WIFIIN, 3 gives WIFIOUT, and anything else
            // gives WIFI. Mobile is LTE only for the LTE subtype, and every other subtype is
            // reported as 3G. Other network types stay empty.
            switch (n) {
                case ConnectivityManager.TYPE_WIFI:
                    switch (networkMode) {
                        case 1:
                            type = "WIFIIN";
                            break;

                        case 3:
                            type = "WIFIOUT";
                            break;

                        default:
                            type = "WIFI";
                            break;
                    }
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    n = info.getSubtype();
                    if (n == TelephonyManager.NETWORK_TYPE_LTE) {
                        type = "LTE";
                    } else {
                        type = "3G";
                    }
                    break;
                default:
                    break;
            }
        }

        return type;
    }

    /**
     * 端末情報をライブラリに設定する.
     */
    private void sendDeviceInfo() {
        String connectName = getConnectionName();
        String carrierName = getOperatorName();
        String clientId = getClientId();
        String deviceName = Build.MODEL;

        // Empty values become XX before they reach the native layer. A null here would throw
        // NullPointerException, which run catches and reports as code 2.
        if (connectName.length() == 0) {
            connectName = "XX";
        }
        if (carrierName.length() == 0) {
            carrierName = "XX";
        }
        if (clientId.length() == 0) {
            clientId = "XX";
        }

        // ダミー文字列
        String dummy = "XX";
        checker.setDeviceInfo(connectName, carrierName, clientId, deviceName, dummy, dummy, dummy);
    }

    public void cancel() {
        // The flag is set before the native checker is told to stop, so a run whose check returns
        // after this reports code 3 instead of uploading.
        cancelled = true;
        checker.cancel();
    }

    /**
     * 接続診断メイン処理.
     */
    @Override
    public void run() {
        // Starts as failure, so any exception or error below leaves the message code at 2.
        int what = 2;
        int routerNum = 0;
        Results results = null;
        byte[] binary = null;

        try {
            // Only the host part of each URL is used. If either host cannot be resolved, the run
            // stops before any native call.
            String server1Addr = resolveHost((new URL(UrlConstants.getNatCheck1Url())).getHost());
            if (server1Addr == null) {
                throw new Exception("cannot resolve host1");
            }
            String server2Addr = resolveHost((new URL(UrlConstants.getNatCheck2Url())).getHost());
            if (server2Addr == null) {
                throw new Exception("cannot resolve host2");
            }

            sendDeviceInfo();

            // The client ID is passed again as bytes in the platform's default charset, along with
            // the three port lists and the router mode.
            P2PCheckResult r = checker.execute(server1Addr, server2Addr, PRIMARY_PORTS,
                    EXTENDED_PORTS,
                    FALLBACK_PORTS, getRouterMode(),
                    getClientId().getBytes());

            binary = r.getBinary();
            routerNum = r.getRouterNum();
            // The whole binary is parsed as one Results message, and results is sent even when the
            // run was cancelled.
            results = BaseJniMessage.parse(binary, 0, binary.length, Results.class);
            if (!cancelled) {
                storeResult(results, binary, routerNum);
                what = 1;
            } else {
                what = 3;
            }

        } catch (Throwable e) {
            // 失敗時はメッセージコード2のまま通知する
        }
        // Reached on every path through the try, so each run posts one message; stopThread may
        // later remove it from the queue.
        sendResult(what, results, routerNum);
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * PRIMARY_PORTS and FALLBACK_PORTS hold the same three ports.
     */
    private static final int[] PRIMARY_PORTS = {
            30000, 31000, 32000
    };

    private static final int[] EXTENDED_PORTS = {
            500, 800, 10000, 15000, 20000, 21000, 22000, 22001, 22002, 22003,
    };

    private static final int[] FALLBACK_PORTS = {
            30000, 31000, 32000
    };
}
