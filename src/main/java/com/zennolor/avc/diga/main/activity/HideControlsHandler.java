/*
 * Handler that hides the media player's controls when sent a message whose obj is true. Messages
 * are handled on the looper of the thread that created it, since the no-argument Handler
 * constructor binds to that thread.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class HideControlsHandler extends Handler {

	final MediaPlayerFragment owner;

	HideControlsHandler(final MediaPlayerFragment fragment) {
		owner = fragment;
	}

	@Override
	public void handleMessage(final Message message) {
		// message.obj must be a non-null Boolean, or unboxing throws. Controls are hidden only
		// when it is true and rendering is off.
		if ((Boolean) message.obj) {
			if (!owner.renderingFlag) {
				owner.hideControls();
			}
		}
	}
}
