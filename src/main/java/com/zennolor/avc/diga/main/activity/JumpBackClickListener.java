package com.zennolor.avc.diga.main.activity;

import android.view.View;

class JumpBackClickListener implements View.OnClickListener {

    ConnectingFragment owner;

    JumpBackClickListener(ConnectingFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        // Any click on the view starts execution on the owning fragment.
        owner.startExecution();
    }
}
