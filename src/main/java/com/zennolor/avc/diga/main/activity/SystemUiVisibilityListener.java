/*
 * Maps system UI visibility changes to the owner's controls. Exactly SYSTEM_UI_FLAG_FULLSCREEN
 * hides them and exactly SYSTEM_UI_FLAG_VISIBLE shows them; any other value, including combined
 * flags, changes nothing.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	final MediaPlayerFragment owner;
	
	SystemUiVisibilityListener(MediaPlayerFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		if (visibility == View.SYSTEM_UI_FLAG_FULLSCREEN)
		{
			owner.hideControls();
		}
		else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
		{
			owner.showControls();
		}
	}
}
