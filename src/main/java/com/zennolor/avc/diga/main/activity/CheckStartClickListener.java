/*
 * Holds a reference to one P2PCheckExecFragment so that a view's click can begin its check run;
 * nothing else is kept or decided here.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class CheckStartClickListener implements View.OnClickListener {

    P2PCheckExecFragment owner;

    CheckStartClickListener(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        // Any click on the view starts execution on the owning fragment.
        owner.startExecution();
    }
}
