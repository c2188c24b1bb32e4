package com.zennolor.avc.diga.main.activity;

import android.view.View;

/**
 * Again button handler; passes the click to notifyClose.
 */
class ResultRetryListener implements View.OnClickListener {
    final ErrorFragment owner;

    ResultRetryListener(ErrorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.notifyClose();
    }
}
