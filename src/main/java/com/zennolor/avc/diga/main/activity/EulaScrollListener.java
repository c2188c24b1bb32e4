package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.widget.TextView;

import com.zennolor.avc.diga.main.utility.EULAScrollView;
import com.zennolor.avc.diga.wwmoj.R;

class EulaScrollListener implements EULAScrollView.ScrollToBottomListener
{
	final EULAActivity activity;
	
	EulaScrollListener(EULAActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onScrolledToBottom(EULAScrollView view)
	{
		TextView textView;
		Context applicationContext;
		int colorId;
		// Reaching the bottom unlocks the action. Mode 1 enables primaryButton and turns
		// primaryText black. Any other mode enables secondaryText and recolors it.
		if(activity.mode == 1)
		{
			activity.primaryButton.setEnabled(true);
			textView = activity.primaryText;
			applicationContext = activity.getApplicationContext();
			colorId = R.color.black;
		}
		else
		{
			activity.secondaryText.setEnabled(true);
			textView = activity.secondaryText;
			applicationContext = activity.getApplicationContext();
			colorId = R.color.default_text_color;
		}
		textView.setTextColor(ContextCompat.getColor(applicationContext, colorId));
	}
}
