/*
 * A title-less, non-cancellable dialog that shows the loading layout and hands key events to a
 * KeyBlockingListener.
 */
package com.zennolor.avc.diga.main.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * A progress indicator that blocks the screen while a request runs. It cannot be cancelled: every
 * key, back included, is swallowed. dismiss() may be called when it is not showing.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because the window's features are
        // fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);
        setCancelable(false);
        setOnKeyListener(new KeyBlockingListener(this));
    }
}
