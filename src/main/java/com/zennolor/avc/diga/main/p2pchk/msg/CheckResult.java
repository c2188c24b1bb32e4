/*
 * Reads one big-endian signed 32-bit type from the buffer.
 */
package com.zennolor.avc.diga.main.p2pchk.msg;

import java.nio.ByteBuffer;

/**
 * The outcome of one test of a connection check: a 32-bit signed type. A negative type means the
 * test was not measured (cancelled, or a probe got no answer).
 */
public class CheckResult extends BaseJniMessage {
    /**
     * The type stays -1 until read runs, so a result that was never decoded counts as not
     * measured.
     */
    private int type = -1;

    @Override
    protected void read(ByteBuffer in) {
        type = in.getInt();
    }

    public int getType() {
        return type;
    }
}
