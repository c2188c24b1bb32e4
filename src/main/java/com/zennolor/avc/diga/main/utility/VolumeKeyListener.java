package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Volume key presses go to the owner's listener, whose result decides whether the key is consumed;
 * their releases are consumed. Other keys, or a missing listener, return false so default handling
 * applies.
 */
class VolumeKeyListener implements DialogInterface.OnKeyListener {
	final PictureQualityDialog owner;

	VolumeKeyListener(PictureQualityDialog dialog){
		owner = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if( owner.listener!= null){
				return event.getAction() != KeyEvent.ACTION_DOWN || owner.listener.isDeviceReady();
			}
		}
		else if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if( owner.listener!= null){
				return event.getAction() != KeyEvent.ACTION_DOWN || owner.listener.isSelectionEnabled();
			}
		}
		return false;
	}
}
