/*
 * Forwards a tap on the overflow dialog's renderer row to the dialog's listener, and ignores it
 * when the listener is null.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.View;

class RendererClickListener implements View.OnClickListener {
    final OverflowDialogFragment dialog;

    RendererClickListener(OverflowDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onRendererSelected();
        }
    }
}
