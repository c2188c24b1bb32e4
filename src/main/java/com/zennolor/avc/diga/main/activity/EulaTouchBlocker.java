/*
 * Touch listener that returns true for every event, so each touch is consumed and the view's own
 * handling never runs.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class EulaTouchBlocker implements View.OnTouchListener
{
	final EULAActivity activity;
	
	EulaTouchBlocker(EULAActivity activity)
	{
		this.activity = activity;
	}

	// 画面タッチの無効化
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		return true;
	}
}
