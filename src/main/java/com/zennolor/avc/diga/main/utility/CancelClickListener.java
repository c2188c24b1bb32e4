/*
 * Forwards a tap on the overflow dialog's cancel row to the dialog's listener as onCancelSelected,
 * and ignores it when the listener is null.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final OverflowDialogFragment dialog;

    CancelClickListener(OverflowDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancelSelected();
        }
    }
}
