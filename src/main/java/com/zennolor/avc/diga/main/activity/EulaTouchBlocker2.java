/*
 * Returns true from onTouch for every event, so whatever view it is attached to swallows all
 * touches.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.MotionEvent;
import android.view.View;

class EulaTouchBlocker2 implements View.OnTouchListener
{
	final EULAActivity activity;
	
	EulaTouchBlocker2(EULAActivity activity)
	{
		this.activity = activity;
	}

	// タッチの無効化
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		return true;
	}
}
