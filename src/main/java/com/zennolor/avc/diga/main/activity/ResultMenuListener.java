/*
 * Click listener that forwards every click to P2PCheckResultFragment.notifyStart, ignoring which
 * view was clicked and holding no state.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class ResultMenuListener implements View.OnClickListener {
    final P2PCheckResultFragment owner;

    ResultMenuListener(P2PCheckResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.notifyStart();
    }
}
