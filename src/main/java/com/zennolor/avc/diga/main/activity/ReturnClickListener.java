/*
 * On click, dismisses the owner's digitalOutDialog and then calls loadMedia on the owner fragment.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class ReturnClickListener implements View.OnClickListener
{
	final MediaPlayerFragment owner;
	
	ReturnClickListener(MediaPlayerFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		owner.digitalOutDialog.dismiss();
		owner.loadMedia();
	}
}
