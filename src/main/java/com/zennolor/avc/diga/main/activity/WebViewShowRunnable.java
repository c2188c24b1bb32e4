package com.zennolor.avc.diga.main.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

class WebViewShowRunnable implements Runnable {

    BrowserUiRunnable owner;

    WebViewShowRunnable(BrowserUiRunnable a) {
        owner = a;
    }

    /**
     * Must run on the UI thread, because it changes view visibility.
     */
    @Override
    public void run() {
        owner.owner.findViewById(R.id.moj_webview).setVisibility(View.VISIBLE);
        FrameLayout f = (FrameLayout) owner.owner.findViewById(R.id.fragment_mediaplayer);
        f.setVisibility(View.GONE);
        // Only when a connection exists are its retries for the player ended and its status sent
        // again for the page; the background search restarts either way.
        if ( owner.owner.deviceConnection != null ) {
            owner.owner.deviceConnection.cancelRetry();
            owner.owner.deviceConnection.resendStatus();
        }
        ((MOJApplication) owner.owner.getApplication()).getConnectionManager().restart();
    }
}
