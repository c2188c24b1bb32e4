/*
 * Click listener that forwards every click to P2PCheckResultFragment.notifyClose, ignoring which
 * view was clicked and holding no state.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class ResultBackListener implements View.OnClickListener {
    final P2PCheckResultFragment owner;

    ResultBackListener(P2PCheckResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.notifyClose();
    }
}
