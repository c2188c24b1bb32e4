package com.zennolor.avc.diga.main.activity;

import android.view.View;

/**
 * Menu image handler when logged in; passes the click to notifyStart.
 */
class ResultMenuListener implements View.OnClickListener {
    final ErrorFragment owner;

    ResultMenuListener(ErrorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.notifyStart();
    }
}
