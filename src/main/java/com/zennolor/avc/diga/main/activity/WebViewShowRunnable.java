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
        // Playback is stopped only when a connection exists, but the playback value is reset
        // either way.
        if ( owner.owner.deviceConnection != null ) {
            owner.owner.deviceConnection.stopPlayback();
            owner.owner.deviceConnection.resetView();
        }
        ((MOJApplication) owner.owner.getApplication()).getPlaybackValue().reset();
    }
}
