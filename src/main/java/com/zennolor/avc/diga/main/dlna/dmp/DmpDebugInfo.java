/*
 * The public fields have no setters and are written directly; all of them stay 0 until a native
 * debug-info call fills them.
 */
package com.zennolor.avc.diga.main.dlna.dmp;

/**
 * Player buffer counters, filled by the native debug-info calls of the DMP and P2P players.
 */
public class DmpDebugInfo {
    public int mTotalReadSize;
    public int mPlayerTotalReadSize;
    public int mCurRingBufferNum;
    public int mMaxRingBufferNum;
    public int mCurRingBufferSize;
    public int mMaxRingBufferSize;
    public int mCurHlsFileNum;
    public int mMaxHlsFileNum;
    public int mPlayerReadPosition;
}
