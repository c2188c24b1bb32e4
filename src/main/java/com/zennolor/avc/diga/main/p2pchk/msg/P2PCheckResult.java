/*
 * Holds the output of the native check: the result binary and a router count, both left at their
 * defaults until native code sets them.
 */
package com.zennolor.avc.diga.main.p2pchk.msg;

/**
 * Filled by the native check (P2PCheckJNI.execute): the result binary (layout in {@link Results})
 * and the number of routers found between the terminal and the internet. The binary stays null
 * when the check could not run.
 */
public class P2PCheckResult {
    private byte[] mBinary = null;
    private int mRouterNum = 0;

    public byte[] getBinary() {
        return mBinary;
    }

    public int getRouterNum() {
        // Stays 0 when native code does not set it.
        return mRouterNum;
    }
}
