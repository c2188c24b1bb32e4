/*
 * Click listener that forwards every click to P2pCheckTopFragment.onPrimaryClick, ignoring which
 * view was clicked and holding no state.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class PrimaryMenuClickListener implements View.OnClickListener {
    final P2pCheckTopFragment owner;

    PrimaryMenuClickListener(P2pCheckTopFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onPrimaryClick();
    }
}
