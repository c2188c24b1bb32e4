/*
 * Extends MediaPlayer with DLNA plumbing: attach registers the player on the application's
 * DlnaManager, onEvent sorts incoming records into event, error and DMP-record callbacks, and
 * release unregisters it. Each setter holds a single listener, and a later call replaces the
 * earlier one. getBasePosition, openSource and syncPosition are hooks with neutral defaults for
 * subclasses. release needs attach to have run first, since it calls dmpManager.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.connection.IntHolder;
import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.dlna.dmp.DmpRecord;

public class MoviePlayerBase extends MediaPlayer implements DlnaManager.EventListener {
	protected Context context = null;
	protected MOJApplication app = null;
	protected DlnaManager dmpManager = null;
	
	EventListener eventListener = null;
	DmpEventListener dmpEventListener = null;
	ErrorListener errorListener = null;
	VideoSizeListener videoSizeListener = null;

	public interface EventListener {
		public void onEvent(DmpPlaybackStatus status);
	}
	
	public interface DmpEventListener {
		public void onDmpEvent(DmpRecord record);
	}
	
	public interface ErrorListener {
		public void onError(DmpPlaybackStatus status);
	}
	
	public interface VideoSizeListener {
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
	}


    public int getBasePosition() {
        return 0;
    }

    public int openSource(boolean requestFlag, String modeUri, String streamUri) {
        return 0;
    }

    public void syncPosition(long position) {
    }
	

	@Override
	public void onEvent(int reason, IntHolder event) {
		if (event instanceof DmpPlaybackStatus) {
			// Values with bit 0x80 set are forwarded only when exactly 0x81, to dispatchError, and
			// the rest are dropped; values without the bit go to dispatchEvent. Example: 0x81 goes
			// to the error path, 0x85 goes nowhere, 0x01 goes to the event path.
			int status = event.getValue() & 0x80;
			if (status == 0x80) {
				if (event.getValue() == 0x81) {
					dispatchError((DmpPlaybackStatus) event);
				}
			}
			else {
				dispatchEvent((DmpPlaybackStatus) event);
			}
		}
		else if (event instanceof DmpRecord) {
			dispatchDmpEvent((DmpRecord) event);
		}
	}
	
	/*
	 * 	Manage Listeners
	 */
	public void attach(Context context) {
		this.context = context;
		// The context must be the MOJApplication instance itself, or this cast throws
		// ClassCastException.
		app = (MOJApplication) this.context;
		dmpManager = app.getDlnaManager();
		dmpManager.addListener(this);
	}

	public void dispatchEvent(DmpPlaybackStatus status) {
		if (eventListener != null)
			eventListener.onEvent(status);
	}
	
	public void dispatchDmpEvent(DmpRecord record) {
		if (dmpEventListener != null)
			dmpEventListener.onDmpEvent(record);
	}

	public void setEventListener(EventListener listener) {
		eventListener = listener;
	}
	
	public void setDmpEventListener(DmpEventListener listener) {
		dmpEventListener = listener;
	}
	
	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}
	
	public void setVideoSizeListener(VideoSizeListener listener) {
		videoSizeListener = listener;
	}
	
	public void dispatchError(DmpPlaybackStatus status) {
		if (errorListener != null)
			errorListener.onError(status);
	}
	
	@Override
	public void release() {
		// The MediaPlayer is released before the listener is removed, so a DLNA event in between
		// can still reach this object.
		super.release();
		dmpManager.removeListener(this);
	}
}
