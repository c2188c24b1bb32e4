/*
 * Reacts only to the connection-error OK button: with noLogin set it opens the login-selection
 * screen, otherwise the login screen.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

import com.zennolor.avc.diga.wwmoj.R;

class ConnectErrorOkListener implements View.OnClickListener {

    MOJBrowserActivity owner;

    ConnectErrorOkListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.connent_err_ok_button ) {
            if ( owner.noLogin ) {
                owner.openLoginSelect();
            } else {
                owner.openLogin();
            }
        }
    }
}
