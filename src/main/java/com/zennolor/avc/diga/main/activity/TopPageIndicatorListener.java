/*
 * Adds nothing to PageIndicatorListener; it only passes the top activity to the parent
 * constructor.
 */
package com.zennolor.avc.diga.main.activity;

/**
 * The same page handling as PageIndicatorListener, for the setOnPageChangeListener path before
 * API 24.
 */
class TopPageIndicatorListener extends PageIndicatorListener {

	TopPageIndicatorListener(MOJTopActivity activity) {
		super(activity);
	}
}
