package com.zennolor.avc.diga.main.activity;

import android.view.View;

/**
 * Menu variant that calls onPrimaryClick, the same as PrimaryClickListener.
 */
class PrimaryMenuClickListener implements View.OnClickListener {
    final SearchFragment owner;

    PrimaryMenuClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onPrimaryClick();
    }
}
