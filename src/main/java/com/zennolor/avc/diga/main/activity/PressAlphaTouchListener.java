/*
 * Touch listener for pressed feedback: the view dims to 0.2 alpha on press and returns to full
 * opacity on release, cancel or a touch outside.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class PressAlphaTouchListener implements View.OnTouchListener {
    final DeviceRegistActivity.RegisteredDeviceAdapter listener;

    PressAlphaTouchListener(final DeviceRegistActivity.RegisteredDeviceAdapter owner) {
        super();
        listener = owner;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
        float curAlpha = 0;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            curAlpha = 0.2f;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            curAlpha = 1.0f;
            break;
        default:
            // Other actions, such as moves, leave the alpha unchanged.
            return false;
        }
        v.setAlpha(curAlpha);
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
