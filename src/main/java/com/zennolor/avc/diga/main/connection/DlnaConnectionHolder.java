/*
 * Holds a protected DLNAConnect reference, null by default, and an int value read and written
 * through accessors.
 */
package com.zennolor.avc.diga.main.connection;

import com.zennolor.avc.diga.main.jni.DLNAConnect;

public class DlnaConnectionHolder {
    protected DLNAConnect connection = null;

    public DlnaConnectionHolder() {

    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
