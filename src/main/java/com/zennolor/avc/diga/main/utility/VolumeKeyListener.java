package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Volume keys go to the owner's listener, whose result decides whether the key is consumed. Other
 * keys, or a missing listener, return false so default handling applies.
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
				return owner.listener.isDeviceReady();
			}
		}
		else if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if( owner.listener!= null){
				return owner.listener.isSelectionEnabled();
			}
		}
		return false;
	}
}
