/*
 * Mutable int box; DlnaManager passes it to listeners as callback result data.
 */
package com.zennolor.avc.diga.main.connection;

public class IntHolder {
    public IntHolder() {
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
