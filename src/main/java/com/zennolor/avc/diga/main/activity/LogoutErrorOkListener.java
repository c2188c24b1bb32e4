/*
 * Closes the logout error alert when OK is pressed. The which argument is not checked, so any
 * button that uses this listener closes it.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

class LogoutErrorOkListener implements DialogInterface.OnClickListener {

    MOJBrowserActivity owner;

    LogoutErrorOkListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The failed logout has already been reported to the page; OK only closes the alert.
        dialog.dismiss();
    }
}
