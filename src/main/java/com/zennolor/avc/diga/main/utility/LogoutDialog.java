/*
 * Shows a confirmation dialog with a centered custom title and OK and Cancel buttons. It resolves
 * a LogoutListener from the target fragment, or from the hosting activity when there is no target,
 * and passes this fragment to the two button listener classes.
 */
package com.zennolor.avc.diga.main.utility;

import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.zennolor.avc.diga.wwmoj.R;

public class LogoutDialog extends DialogFragment {
  public static interface LogoutListener {
    public void onLogoutConfirmed();
  }

  LogoutListener listener = null;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Precondition: the chosen fragment or activity must implement LogoutListener, otherwise this
    // cast throws ClassCastException.
    this.listener = (LogoutListener) (getTargetFragment() == null ? getActivity() : getTargetFragment());

    TextView title = new TextView(getActivity());
    // The size is in density-independent pixels.
    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    title.setGravity(android.view.Gravity.CENTER);
    int padding = getResources().getDimensionPixelSize(R.dimen.dialog_setting_padding);
    title.setPadding(padding, padding, padding, padding);
    title.setText(getString(R.string.logout_message));
    builder.setCustomTitle(title);
    builder.setPositiveButton(getString(R.string.ok), new LogoutConfirmListener(this));
    builder.setNegativeButton(R.string.cancel, new LogoutCancelListener(this));

    return builder.create();
  }
}
