/*
 * Handles a message whose obj is a Boolean. Unless the owner is stopped, true calls
 * onPlayerStopped and then loadMedia, and false does nothing.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class ConnectResultHandler extends Handler
{
	final MediaPlayerFragment owner;
	
	ConnectResultHandler(MediaPlayerFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if (owner.stopped)
		{
			return;
		}
		boolean connect = (Boolean)(msg.obj);

		if(connect)
		{
			owner.onPlayerStopped();
			owner.loadMedia();
		}
	
		return;
	}
}
