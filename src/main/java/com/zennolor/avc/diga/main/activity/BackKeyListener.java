/*
 * Closes the advanced setting screen on the back key by popping the back stack of the fragment
 * manager of the fragment it was built with.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

    AdvancedSettingFragment owner;

    BackKeyListener(AdvancedSettingFragment a) {
        owner = a;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key closes this screen like its back image. Both the press and the release are
        // consumed, so the activity does not handle the same key again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Pops only on the press, so one back key pops exactly one entry.
                owner.getFragmentManager().popBackStack();
            }
            return true;
        }
        return false;
    }
}
