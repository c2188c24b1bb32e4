/*
 * A long press on the EULA view reveals the device ID and develop version views; returning true
 * consumes the press, so no click follows.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

// EULA表示の長押しで非表示のビューを表示する
class EulaLongClickListener implements View.OnLongClickListener {
	final EULAFrameLayoutView layout;

	EulaLongClickListener(EULAFrameLayoutView view) {
	this.layout = view;
	}

	@Override
	public boolean onLongClick(View v) {
	  layout.deviceIdView.setVisibility(View.VISIBLE);
	  layout.developVersionView.setVisibility(View.VISIBLE);
	    return true;
	}
}
