package com.zennolor.avc.diga.main.activity;

import android.view.View;

class JumpForwardClickListener implements View.OnClickListener {

    ConnectingFragment owner;

    JumpForwardClickListener(ConnectingFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        // Any click on the view jumps forward on the owning fragment.
        owner.jumpForward();
    }
}
