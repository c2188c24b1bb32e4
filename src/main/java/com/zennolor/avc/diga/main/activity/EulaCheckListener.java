/*
 * Keeps the EULA agree button in step with the agreement checkbox on each click: enabled in the
 * default text color when checked, and disabled and gray when not.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.view.View;

import com.zennolor.avc.diga.wwmoj.R;

class EulaCheckListener implements View.OnClickListener {
final EULAActivity activity;

EulaCheckListener(EULAActivity activity) {
  this.activity = activity;
}

// 同意操作でボタン状態制御
@Override
public void onClick(View paramView) {
  // The checkbox has already toggled when its click listener runs, so this reads the new state.
  if (activity.agreementCheckBox.isChecked()) {
    activity.agreeButton.setEnabled(true);
    activity.agreeButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
          R.color.default_text_color));
  } else {
    activity.agreeButton.setEnabled(false);
    activity.agreeButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.gray));
  }
}
}
