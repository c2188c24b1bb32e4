/*
 * Reports the expired-pairing dialog's delete button to the fragment's listener as
 * BUTTON_NEGATIVE, and skips the call when no listener was found while the dialog was built.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ExpiredPairingDialogFragment fragment;

    NegativeClickListener(ExpiredPairingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onDialogButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
