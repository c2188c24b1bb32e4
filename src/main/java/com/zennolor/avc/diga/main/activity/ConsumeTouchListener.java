/*
 * Returns true for every touch, so the view it is set on consumes all events and nothing beneath
 * it receives them.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    EulaFragment owner;

    ConsumeTouchListener(EulaFragment be) {
        owner = be;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
