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
		// Reaching the bottom unlocks the action. In the EEA (1) it enables the check box and turns
		// the agreement text black. Any other area enables Agree and recolors it.
		if(activity.eulaType == 1)
		{
			activity.agreementCheckBox.setEnabled(true);
			textView = activity.agreementText;
			applicationContext = activity.getApplicationContext();
			colorId = R.color.black;
		}
		else
		{
			activity.agreeButton.setEnabled(true);
			textView = activity.agreeButton;
			applicationContext = activity.getApplicationContext();
			colorId = R.color.default_text_color;
		}
		textView.setTextColor(ContextCompat.getColor(applicationContext, colorId));
	}
}
