/*
 * Click listener for a page view of the top screen's pager; it reaches the activity through the
 * clicked view's context and asks it to show the EULA dialog.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

/**
 * Tapping the last tutorial page's image opens the area dialog, like the close text. The page was
 * inflated with the activity's inflater, so the view's context is the activity.
 */
class TopMenuClickListener implements View.OnClickListener {
	final MOJTopActivity.TopPagerAdapter adapter;

	TopMenuClickListener(MOJTopActivity.TopPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		((MOJTopActivity) view.getContext()).showEulaDialog();
	}
}
