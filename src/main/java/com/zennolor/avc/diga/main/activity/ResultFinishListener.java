package com.zennolor.avc.diga.main.activity;

import android.view.View;

/**
 * Finish button handler; passes the click to notifyStart.
 */
class ResultFinishListener implements View.OnClickListener {
    final ErrorFragment owner;

    ResultFinishListener(ErrorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.notifyStart();
    }
}
