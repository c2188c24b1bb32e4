/*
 * Any click closes the owner's progressDialog, so that dialog must already be set on the owner
 * before this listener can fire.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    BaseConnectActivity owner;

    DismissDialogClickListener(BaseConnectActivity a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        owner.progressDialog.dismiss();
    }
}
