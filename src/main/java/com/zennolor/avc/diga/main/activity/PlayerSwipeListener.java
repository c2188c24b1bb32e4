/*
 * Links the swipe-and-share view to MediaPlayerFragment. The controls hide while the view shows
 * and return when it hides. A type 0 action stores the share values and asks to close the player.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.utility.SwipeAndShareView;

class PlayerSwipeListener implements SwipeAndShareView.SwipeEventListener {
	final MediaPlayerFragment owner;

	PlayerSwipeListener(MediaPlayerFragment owner) {
		this.owner = owner;
	}

	/**
	 * Controls reappear when the swipe view hides and are hidden when it shows.
	 */
	public void onHidden() {
		owner.showControls();
	}

	public void onAction(int type, int value, Object opaque) {
		// Only type 0 is recorded. PlaybackStoppedHandler reports the stored mode and value when
		// playback stops.
		if (type == 0) {
			// shareMode is assigned from type, so it is always 0 here.
			owner.shareMode = type;
			owner.shareCtrlType = value;
			owner.playerCallback.onCloseRequested();
		}
	}

	public void onShown() {
		owner.hideControls();
	}
}
