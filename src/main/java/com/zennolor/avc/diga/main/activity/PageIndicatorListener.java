/*
 * Keeps MOJTopActivity's page indicator and its previous and next arrows in step with the
 * ViewPager's selected page.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Marks the shown page on the indicator and hides the previous arrow on the first page and the
 * next arrow on the last.
 */
class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
	final MOJTopActivity activity;

	PageIndicatorListener(MOJTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.indicator.setCurrentPosition(position);
		activity.previewButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// With a count of 3, position 2 hides nextButton. With a count of 1, position 0 hides both
		// arrows.
		activity.nextButton.setVisibility(position == activity.indicator.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
	}
}
