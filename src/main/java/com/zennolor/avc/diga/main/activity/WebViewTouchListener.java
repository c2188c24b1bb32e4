/*
 * Touch listener for the browser's web view that routes touches to the swipe share view while that
 * view is active.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

    MOJBrowserActivity owner;

    WebViewTouchListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a drag started by the page is on screen its touches move the icon; otherwise the
        // page gets them.
        if (owner.swipeShareView.isActive()) {
            return owner.swipeShareView.handleTouch(v, event);
        }
        // Returning false leaves the event unconsumed, so the web view handles it as usual.
        return false;
    }
}
