/*
 * Any click on the view it is set on starts the owner fragment's play execution.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

    P2PCheckExecFragment owner;

    PlayClickListener(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        owner.playExecution();
    }
}
