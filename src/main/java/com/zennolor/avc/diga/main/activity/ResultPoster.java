/*
 * Click handler for a browser dialog: any button, since which is ignored, dismisses the dialog
 * first and then asks the owner activity to hide its settings.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class ResultPoster implements DialogInterface.OnClickListener {

    MOJBrowserActivity owner;

    ResultPoster(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After a failed logout from the settings screen, OK closes the settings and posts their
        // result to the page.
        dialog.dismiss();
        owner.hideSetting();
    }
}
