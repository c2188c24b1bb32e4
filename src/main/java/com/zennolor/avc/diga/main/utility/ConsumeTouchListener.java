/*
 * Returns true for every touch, so the full-screen container swallows all touch events instead of
 * passing them to views beneath it.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final MOJWebView.FullScreenChromeClient client;

    ConsumeTouchListener(MOJWebView.FullScreenChromeClient client) {
        this.client = client;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return true;
    }
}
