/*
 * Holds a reference to one P2PCheckExecFragment so that a view's click can end its check; it keeps
 * no state of its own.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class CheckCloseClickListener implements View.OnClickListener {

    P2PCheckExecFragment owner;

    CheckCloseClickListener(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        // Any click on the view closes the check on the owning fragment.
        owner.closeCheck();
    }
}
