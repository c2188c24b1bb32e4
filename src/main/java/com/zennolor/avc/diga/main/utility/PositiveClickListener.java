/*
 * Reports the expired-pairing dialog's OK button to the fragment's listener as BUTTON_POSITIVE,
 * and skips the call when no listener was found while the dialog was built.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ExpiredPairingDialogFragment fragment;

    PositiveClickListener(ExpiredPairingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
