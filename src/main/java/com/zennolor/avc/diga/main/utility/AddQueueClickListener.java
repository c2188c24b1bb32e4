/*
 * Forwards a tap on the overflow dialog's add-to-queue row to the dialog's listener, and does
 * nothing when no listener was attached.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.View;

class AddQueueClickListener implements View.OnClickListener {
    final OverflowDialogFragment dialog;

    AddQueueClickListener(OverflowDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onAddToQueue();
        }
    }
}
