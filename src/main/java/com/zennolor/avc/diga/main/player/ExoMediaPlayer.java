/*
 * Adapts a recorder-streamed session to the MediaPlayer-style MoviePlayerBase contract.
 * setDataSource asks dmpManager for a stream URL, prepareAsync posts ExoPrepareTask to the main
 * thread, and ExoPlayerHolder events come back through the PlayerEventListener methods, which
 * raise them again as prepared, completion and error callbacks. Transport calls drive both the
 * holder and the recorder. Holder and listener access is serialised on the static LOCK, and the
 * stopped flag cuts off further state callbacks and setup once stop has run.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.util.DebugLog;

public class ExoMediaPlayer extends MoviePlayerBase implements ExoPlayerHolder.PlayerEventListener {
	private static final String LOG_TAG = "s";
	
	/**
	 * Static, so it is shared by every instance and by ExoPrepareTask and SurfaceSetupTask. It
	 * guards the holder and listener calls.
	 */
	static final Object LOCK = new Object();
	
	/**
	 * Passed as the player argument to the MediaPlayer-style listeners.
	 */
	ExoMediaPlayer self = this;
	Context context = null;
	/**
	 * Stream URL from setDataSource; it keeps its previous value when the recorder gives none, and
	 * release clears it.
	 */
	String resolvedUrl = null;

    /**
     * Offset in ms added to the holder's position and set by seekTo, e.g. seekTo(60000) followed
     * by a holder position of 5000 reports 65000.
     */
    private int basePosition = 0;
	
	private int videoWidth = 0;
	private int videoHeight = 0;

	/**
	 * Null at construction, so each use in this class checks it first.
	 */
	ExoPlayerHolder holder = null;
	private boolean surfaceDetached = false;
	
	private MediaPlayer.OnPreparedListener preparedListener = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	private MediaPlayer.OnErrorListener errorListener = null;
	
	SurfaceHolder surfaceHolder = null;
	// Last reported playback state: 2 prepared, 3 playing, 4 ended
	private int playState = 1;
	/**
	 * Set in stop before the lock is taken; the setup task reads it both in its wait loop and
	 * again under LOCK.
	 */
	boolean stopped = false;
	/**
	 * True only after openDtcpP2p returned 0 or more, so release closes the link at most once per
	 * successful open.
	 */
	private boolean dmpConnected = false;
	
	public ExoMediaPlayer() {
		super();
	}
	
	/**
	 * Creates a new Handler on each call; the runnable runs later on the main looper, not on the
	 * caller's thread.
	 */
	private void postToMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
	
	@Override
	public int getBasePosition() {
		return this.basePosition;
	}
	
	/**
	 * Connects only when requestFlag is true and returns 0 otherwise. A negative result leaves
	 * dmpConnected false so release skips disconnect.
	 */
	@Override
	public int openSource(boolean requestFlag, String host, String destination) {
		int resultCode = 0;

		if (requestFlag) {
			resultCode = dmpManager.openDtcpP2p(host, destination);
			if (resultCode >= 0) {
				dmpConnected = true;
			}
		}
		
		return resultCode;
	}
	
	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// Cached before forwarding so getVideoWidth and getVideoHeight report the last size even
		// with no listener set.
		videoWidth = width;
		videoHeight = height;
		if (videoSizeListener != null) {
			videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
		}
	}

	@Override
	public void syncPosition(final long time) {
		synchronized (LOCK) {
			if (holder != null)	{
				holder.syncPosition(time);
			}
		}
	}
	
	@Override
	public void attach(Context context) {
		super.attach(context);
		this.context = context;
	}
	
	@Override
	public void onError(Exception ex) {
		DebugLog.logInfo(LOG_TAG, "onError " + ex);
		synchronized (LOCK) {
			if (errorListener != null) {
				// Every exception maps to what=1 and extra=0; the listener gets no detail beyond
				// what was logged.
				errorListener.onError(self, 1, 0);
			}
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Events after stop are dropped, and playState keeps its last value.
		if (stopped) {
			return;
		}
		
		// Stored even for values with no case below, so isPlaying follows every change; only 2
		// fires onPrepared and only 4 fires onCompletion.
		playState = playbackState;
		switch (playState) {
		case 2:
			synchronized (LOCK) {
				if (preparedListener != null) {
					preparedListener.onPrepared(self);
				}
			}
			break;
		case 4:
			synchronized (LOCK) {
				if (completionListener != null) {
					completionListener.onCompletion(self);
				}
			}
			break;
		}	
	}
	
	@Override
	public int getCurrentPosition() {
		synchronized (LOCK) {
			if (holder != null) {
				// Truncates the holder's long position to int and adds the seek offset; with no
				// holder the result is 0 even after a seek.
				return basePosition + (int)holder.getCurrentPosition();
			}
		}
		return 0;
	}
	
	@Override
	public int getVideoHeight() {
		return videoHeight;
	}
	
	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public boolean isPlaying() {
		return playState == 3;
	}

	@Override
	public void pause() {
		synchronized (LOCK) {
			if (holder != null) {
				holder.setPlayWhenReady(false);
				
			}
			// The recorder is paused even when no holder exists yet.
			dmpManager.pauseRecorder();
		}
	}

	@Override
	public void prepareAsync() {
		// Returns at once; preparation happens when the task runs on the main thread.
		postToMainThread(new ExoPrepareTask(this));
	}
	
	@Override
	public void release() {
		synchronized (LOCK) {
			// Recorder teardown comes before closing the DTCP link, and both come before the base
			// release, which runs outside the lock.
			dmpManager.releaseRecorderPlayer();
			dmpManager.destroyRecorderPlayer();
			resolvedUrl = null;
			if (dmpConnected) {
				dmpManager.closeDtcpP2p();
				dmpConnected = false;
			}
		}
		super.release();
	}
	
	@Override
	public void reset() {
		// Nothing to do
	}


	@Override
	public void seekTo(int msec) {
		synchronized (LOCK) {
			// The holder is not told to seek; the new offset is added to whatever position it
			// reports next.
			basePosition = msec;
			dmpManager.seekRecorder(msec);
		}
	}
	
	@Override
	public void setDataSource(String path) {
		synchronized (LOCK) {
			// After stop no new recorder player is created.
			if (stopped) {
				return;
			}
			
			dmpManager.createRecorderPlayer();
			String url = dmpManager.getRecorderStreamUrl(path);
			
			if (url == null) {
				// On failure the error stage and code travel in the status's current-time and
				// total-time fields with value 1, and resolvedUrl is left untouched.
				int status = dmpManager.getRecorderErrorStage();
				int detail = dmpManager.getRecorderErrorCode();
				DmpPlaybackStatus playbackStatus = new DmpPlaybackStatus();
				playbackStatus.setValue(1);
				playbackStatus.setCurrentTime(status);
				playbackStatus.setTotalTime(detail);
				
				dispatchError(playbackStatus);
			} else {
				resolvedUrl = url;
			}
		}
	}

	@Override
	public void setDisplay(SurfaceHolder display) {
		synchronized (LOCK) {
			surfaceHolder = display;
			if (surfaceHolder == null) {
				surfaceDetached = true;
			} else {
				surfaceDetached = false;
			}
			// With no holder yet only surfaceHolder is kept; the setup task applies it when it
			// prepares the holder.
			if (holder != null)
			{
				if (surfaceHolder != null) {
					holder.setSurface(surfaceHolder.getSurface());
				} else {
					holder.setSurface(null);
				}
			}
		}
	}
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}
	
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void start() {
		synchronized (LOCK) {
			if (holder != null) {
				holder.setPlayWhenReady(true);
			}
			dmpManager.resumeRecorder();
		}
	}
	
	@Override
	public void stop() {
		stopped = true;
		synchronized (LOCK) {
			// The recorder stops before the holder is released; stopped is already set, so state
			// callbacks from the shutdown are ignored.
			dmpManager.stopRecorder();
			if (holder != null) {
				holder.release();
			}
		}
	}
}
