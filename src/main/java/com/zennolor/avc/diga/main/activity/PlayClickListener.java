package com.zennolor.avc.diga.main.activity;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

    ConnectingFragment owner;

    PlayClickListener(ConnectingFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        // Any click on the view starts playback execution on the owning fragment.
        owner.playExecution();
    }
}
