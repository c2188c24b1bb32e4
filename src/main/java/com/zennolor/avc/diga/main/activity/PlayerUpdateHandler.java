package com.zennolor.avc.diga.main.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class PlayerUpdateHandler extends Handler {
	final PlayerActivity owner;

	PlayerUpdateHandler(PlayerActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		owner.started = false;
		// System UI flags are cleared only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			owner.clearSystemUiFlags();
		}
		owner.playerCallback.onPlaybackStopped();
		// A nonzero control type is reported with position -1 before the ad finishes, else in
		// whole seconds, e.g. 90500 ms gives 90.
		if (owner.swipeAndShareView.getCtrlType() != 0) {
			if (!owner.adFinished) {
				owner.playerCallback.onSwipeControl(owner.ctrlTypeMode, -1, owner.ctrlTypeValue);
			} else {
				owner.playerCallback.onSwipeControl(owner.ctrlTypeMode, owner.currentPositionMs / 1000, owner.ctrlTypeValue);
			}
		}
		owner.playerCallback.onPlaybackFinished(owner.adFinished, owner.currentPositionMs / 1000);
	}
}
