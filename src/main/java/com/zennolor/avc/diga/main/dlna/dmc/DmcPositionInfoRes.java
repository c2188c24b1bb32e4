/*
 * Holds the RelTime string, which stays null until the native call sets it.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

/**
 * Filled by the native GetPositionInfo call: the renderer's RelTime, e.g. "0:01:30".
 */
public class DmcPositionInfoRes {
    private String mRelTime = null;

    public String getRelTime() {
        return mRelTime;
    }
}
