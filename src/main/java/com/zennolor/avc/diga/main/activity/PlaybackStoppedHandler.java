/*
 * Handles the playback-stopped message for MediaPlayerFragment. It clears started, resets the
 * system UI on newer releases, and then reports the stop, optional share progress and final status
 * to playerCallback, in that order.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class PlaybackStoppedHandler extends Handler {
	final MediaPlayerFragment owner;

	PlaybackStoppedHandler(MediaPlayerFragment owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		owner.started = false;
		// System UI flags are cleared only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			owner.resetSystemUiVisibility();
		}
		owner.playerCallback.onPlaybackStopped();
		// A nonzero control type is reported with position -1 before the ad finishes, else in
		// whole seconds, e.g. 90500 ms gives 90.
		if (owner.swipeAndShareView.getCtrlType() != 0) {
			if (!owner.playSucceeded) {
				owner.playerCallback.onPlaybackProgress(owner.shareMode, -1, owner.shareCtrlType);
			} else {
				owner.playerCallback.onPlaybackProgress(owner.shareMode, owner.currentPosition / 1000, owner.shareCtrlType);
			}
		}
		// The final status is always sent, with the playSucceeded flag and whole seconds from
		// currentPosition. playerCallback is used without a null check, so it must be set.
		owner.playerCallback.onPlaybackStatus(owner.playSucceeded, owner.currentPosition / 1000);
	}
}
