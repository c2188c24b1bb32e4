/*
 * Swallows every touch on the P2P check progress overlay while showProgress has this listener
 * installed.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class ProgressTouchBlocker implements View.OnTouchListener {

    P2PCheckExecFragment owner;

    ProgressTouchBlocker(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch is consumed, so none passes to the views underneath.
        return true;
    }
}
