package com.zennolor.avc.diga.main.activity;

import android.view.View;

class ReturnClickListener implements View.OnClickListener
{
	final PlayerActivity owner;
	
	ReturnClickListener(PlayerActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		// menuDialog closes first, then owner reloads the media.
		owner.menuDialog.dismiss();
		owner.loadMedia();
	}
}
