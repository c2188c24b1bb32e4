/*
 * Full-screen dialog inflated from a layout, with a transparent window background. Back presses
 * and outside touches cannot close it, and it starts with its OK button and border hidden. Callers
 * reveal the button with showOkButton and attach its handler with setOkClickListener, so closing
 * the dialog is left to them.
 */
package com.zennolor.avc.diga.main.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zennolor.avc.diga.wwmoj.R;

public class DigitalOutDetectDialog extends Dialog {

    private View border = null;
    private TextView okButton = null;

    public DigitalOutDetectDialog(Context context)
    {
        super(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.digital_out_detect_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        okButton = (TextView)findViewById(R.id.digital_out_detect_dialog_ok_button);
        border = findViewById(R.id.digital_out_detect_dialog_border);

        // ダイアログ表示時はOKを見せない
        hideOkButton();
    }

    public void hideOkButton()
    {
        border.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setEnabled(false);
    }

    public void showOkButton()
    {
        border.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setEnabled(true);
    }

    public void setOkClickListener(View.OnClickListener listener)
    {
        // Can be set while the button is hidden; clicks arrive only after showOkButton makes it
        // visible and enabled.
        okButton.setOnClickListener(listener);
    }
}
