/*
 * Wraps the native connection check library. The constructor loads the library, and the static
 * native methods do the work. setDeviceInfo and execute are synchronized on the instance, so they
 * never overlap: a setDeviceInfo issued while a check is running waits until execute returns.
 * execute allocates a fresh P2PCheckResult for each call and hands it to native code to fill. The
 * result is returned whatever the native return code is.
 */
package com.zennolor.avc.diga.main.p2pchk.jni;

import com.zennolor.avc.diga.main.p2pchk.msg.P2PCheckResult;
import com.zennolor.avc.diga.main.util.DebugLog;

/**
 * Java side of the native connection (NAT) check. One check runs at a time: setDeviceInfo, then
 * execute, which blocks until the check ends. cancel, from another thread, makes a running execute
 * return early; it still fills a complete binary, with the unmeasured tests' types negative.
 */
public class P2PCheckJNI {

    /**
     * The simple class name, used as the log tag for every start and end trace below.
     */
    private final static String TAG = P2PCheckJNI.class.getSimpleName();

    /**
     * loadLibrary throws UnsatisfiedLinkError if the library is missing.
     */
    public P2PCheckJNI() {
        System.loadLibrary("p2pchk");
    }

    /**
     * The native side binds these declarations by package, class and method name.
     */
    private static native int native_p2pchk_set_device_info(String strNetwork, String strCarrier,
            String strDeviceId, String strModel, String strReserved1, String strReserved2, String strReserved3);

    private static native int native_p2pchk_execute(String strServer1Addr, String strServer2Addr,
            int[] nPrimaryPorts, int[] nExtendedPorts, int[] nFallbackPorts, int nRouterMode, byte[] cClientId,
            P2PCheckResult result);

    private static native int native_p2pchk_cancel();

    /**
     * Traces are logged at error level, so they show up even where lower log levels are filtered
     * out.
     */
    public synchronized int setDeviceInfo(String network, String carrier, String deviceId, String model,
            String reserved1, String reserved2, String reserved3) {
        DebugLog.logError(TAG, "setDeviceInfo() start");
        int ret = native_p2pchk_set_device_info(network, carrier, deviceId, model, reserved1, reserved2,
                reserved3);
        DebugLog.logError(TAG, "setDeviceInfo() end " + ret);
        return ret;
    }

    /**
     * The two server addresses are IPv4 literals. routerMode is 1 on Wi-Fi, else 0.
     */
    public synchronized P2PCheckResult execute(String server1Addr, String server2Addr, int[] primaryPorts,
            int[] extendedPorts, int[] fallbackPorts, int routerMode, byte[] clientId) {
        DebugLog.logError(TAG, "execute() start");
        P2PCheckResult result = new P2PCheckResult();
        // The native return value is only logged; callers must find out whether the check ran from
        // the result, for example from whether getBinary is null.
        int ret = native_p2pchk_execute(server1Addr, server2Addr, primaryPorts, extendedPorts, fallbackPorts,
                routerMode, clientId, result);
        DebugLog.logError(TAG, "execute() end " + ret);
        return result;
    }

    /**
     * Not synchronized: it must reach native code while execute holds the monitor.
     */
    public int cancel() {
        DebugLog.logError(TAG, "cancel() start");
        // Calls straight into native code without taking the monitor, so it can run while execute
        // is blocked inside native_p2pchk_execute.
        int ret = native_p2pchk_cancel();
        DebugLog.logError(TAG, "cancel() end " + ret);
        return ret;
    }
}
