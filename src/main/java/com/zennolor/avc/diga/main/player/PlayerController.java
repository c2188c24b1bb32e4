/*
 * Fronts one of three MoviePlayerBase implementations chosen by type and adds play-log accounting,
 * background seeks and listener forwarding on top. Caller listeners are kept in fields and
 * installed on the player through forwarder objects, so recreatePlayer can rebuild the player at a
 * new position and reinstall them along with the saved source host, port, URI and surface.
 * openSource must come first: it sets up the reporter, the DMP source and the seek and resume
 * threads. After that, start, pause, seek and stop calls append actions to the reporter until
 * stopPlayback hands it to the application's PlayLogQueue.
 */
package com.zennolor.avc.diga.main.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.dlna.dmp.DmpRecord;

import java.util.Date;

public class PlayerController {
	public interface CompletionListener {
		void onCompletion(PlayerController controller); 
	}
	public interface ErrorListener {
		void onError(PlayerController controller, DmpPlaybackStatus status); 
	}
	public interface StatusListener {
		void onStatus(PlayerController controller, DmpRecord record); 
	}
	public interface InfoListener {
		boolean onInfo(PlayerController controller, int what, int extra); 
	}
	public interface ProgressListener {
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
	}
	public interface PreparedListener {
		abstract void onPrepared(PlayerController controller);
	}
	
	PlayerController self = this;
	private MOJApplication app = null;
	private MoviePlayerBase player = null;
	private boolean dmpEnabled = false;
	
	// Play time logging
	private PlayLogReporter playLogReporter = null;
	/**
	 * playing is true between onPlayStarted and the next seek or stop; resumePending marks that a
	 * seek interrupted it, so stopPlayback still closes the log.
	 */
	private boolean playing = false;
	private boolean resumePending = false;
	private ContentParams contentParams = null;
	/**
	 * Saved by openSource so recreatePlayer can reopen the same source.
	 */
	private boolean useDmpSource = false;
	private String sourceHost = null;
	private String sourcePort = null;
	
	// Start time used for tuner play logs
	private Date startTime = null;
	
	// Player state
	boolean prepared = false;
	boolean completed = false;
	private int playerType = 0;
	private String sourceUri = null;
	private SurfaceHolder surfaceHolder = null;
	
	// Listeners to forward events to the caller
	PreparedListener preparedListener = null;
	CompletionListener completionListener = null;
	InfoListener infoListener = null;
	ErrorListener errorListener = null;
	StatusListener statusListener = null;
	MoviePlayerBase.ErrorListener dmpErrorListener = null;
	
	// Thread and handler for async seek
	private HandlerThread seekThread = null;
	private Handler seekHandler = null;
	
	// Thread and handler to update resume point in background
	HandlerThread resumeThread = null;
	Handler resumeHandler = null;
	
	private MoviePlayerBase.VideoSizeListener videoSizeListener = new VideoSizeForwarder(this);
	ProgressListener progressListener = null;
	
	public PlayerController(MOJApplication mojApplication, int type, ContentParams params) {
		super();
		
		app = mojApplication;
		playerType = type;
		// Built before the type switch; for a type other than 0, 1 or 2 createPlayer finds no
		// player and attach throws NullPointerException.
		player = createPlayer();
		
		// Setup play log reporting if applicable
		contentParams = params;
		// Types 0 and 1 turn on the DMP source and play logging in openSource; type 2 leaves both
		// off.
		switch (playerType) {
		case 0:
			dmpEnabled = true;
			break;
		case 1:
			dmpEnabled = true;
			break;
		case 2:
			dmpEnabled = false;
			break;
		}
		prepared = false;
	}

	/*
	 * Elapsed time is calculated differently depending on whether
	 * the user is watching a recording or a tuner. For the tuner it
	 * is measured from the time playback started.
	 */
	private int elapsedTime(int position) {
		// For tuner content startTime must already be set by onPlayStarted, or this throws
		// NullPointerException; e.g. a start 90 s ago gives 90000 whatever position is passed.
		if (contentParams.contentSourceType.equals("tuner")) {
			return (int)((new Date()).getTime() - startTime.getTime());
		}
		return position;
	}
	
	/*
	 * Seeks are posted to a background handler thread so that
	 * they do not block the UI thread.
	 */
	private void seekInBackground(int position) {
		if (seekHandler == null) {
			return;
		}
		
		// Pending seeks are dropped so only the newest position runs; with no handler, before
		// openSource or after stop, the seek is ignored.
		seekHandler.removeCallbacksAndMessages(null);
		seekHandler.post(new SeekTask(this, position));
	}
	
	private void startSeekThread() {
		seekThread = new HandlerThread("seekHandlerThread");
		seekThread.start();
		seekHandler = new Handler(seekThread.getLooper());
	}
	
	private void startResumeThread() {
		resumeThread = new HandlerThread("updateResumePointThread");
		resumeThread.start();
		resumeHandler = new Handler(resumeThread.getLooper());
	}
	
	private void stopSeekThread() {
		if (seekThread != null) {
			// quit ends the looper at once, discarding queued seeks as well.
			seekThread.quit();
			seekThread = null;
		}	
		if (seekHandler != null) {
			seekHandler.removeCallbacksAndMessages(null);
			seekHandler = null;
		}
	}
	
	private void postResumeUpdate() {
		if (resumeHandler == null) {
			return;
		}
		
		// Posting returns at once; ReleaseTask runs later on the resume thread.
		resumeHandler.post(new ReleaseTask(this));
	}
	
	private MoviePlayerBase createPlayer() {
		MoviePlayerBase player = null;
		
		// Only the surface players (types 0 and 1) get the size listener; type 2 gets none.
		switch (playerType) {
		case 0:
			player = new MoviePlayer();
			player.setVideoSizeListener(videoSizeListener);
			break;
		case 1:
			player = new ExoMediaPlayer();
			player.setVideoSizeListener(videoSizeListener);
			break;
		case 2:
			player = new DefaultPlayer();
			break;
		}
		player.attach(app.getApplicationContext());
		return player;
	}
	
	final void recreatePlayer(int currentPosition) {
		// Listeners come off first so the old player's stop and release cannot call back into this
		// controller.
		player.setOnCompletionListener(null);
		player.setOnErrorListener(null);
		player.setOnPreparedListener(null);
		player.setEventListener(null);
		player.setDmpEventListener(null);
		
		player.stop();
		
		// Only surface players are detached from the display before release.
		if (isSurfacePlayer()) {
			player.setDisplay(null);
		}
		
		player.reset();
		player.release();

		player = createPlayer();

		// The new player reopens the source with the values openSource saved; for ExoMediaPlayer a
		// false flag opens nothing.
		player.openSource(useDmpSource, sourceHost, sourcePort);
		// The seek comes before setDataSource and prepare; on ExoMediaPlayer it sets the base
		// offset and moves the recorder, e.g. 120000 makes reported positions start from 120000.
		player.seekTo(currentPosition);
		player.setDisplay(surfaceHolder);

		// The setters wrap the saved listeners again for the new player; null ones leave it
		// without that listener.
		setCompletionListener(completionListener);
		setInfoListener(infoListener);
		setPreparedListener(preparedListener);
		setErrorListener(errorListener);
		setStatusListener(statusListener);
		setDmpErrorListener(dmpErrorListener);

		
		// A failing setDataSource is ignored, and prepareAsync still runs.
		try {
			player.setDataSource(sourceUri);
		} catch (Exception ignore) {
		}
		player.prepareAsync();
	}

	public int getCurrentPosition() {
		if (player == null) {
			return 0;
		}
		return player.getCurrentPosition();
	}
	
	public void onPlayStarted(int position) {
		// playing is set before the check, so an entry is logged whenever a reporter exists;
		// startTime restarts the tuner clock on each call.
		playing = true;
		resumePending = false;
		startTime = new Date();
		if (playing && playLogReporter != null) {
			int elapsed = elapsedTime(position);
			playLogReporter.addEntry(1, elapsed);
		}
	}
	
	public void seekWithReason(int position, int playTime, int reason) {
		int action;
		
		// Play log action for the seek reason
		switch (reason) {
		// Reasons 2 to 5 map to actions 6 to 9 and anything else to 11; e.g. reason 3 logs action
		// 7.
		case 2:
			action = 6;
			break;
		case 3:
			action = 7;
			break;
		case 4:
			action = 8;
			break;
		case 5:
			action = 9;
			break;
		default:
			action = 11;
		}
		
		// Logged only while playing; playing then stays false until onPlayStarted, so pause and
		// start log nothing in between.
		if (playing && playLogReporter != null) {
			playing = false;
			resumePending = true;
			int elapsed = elapsedTime(playTime);
			playLogReporter.addEntry(action, elapsed);
		}
		// Without a source URI, as after an openSource that failed, the seek runs directly on the
		// calling thread.
		if (sourceUri != null) {
			seekInBackground(position);
		} else {
			player.seekTo(position);
		}
	}
	
	public void syncPosition(long position) {
		player.syncPosition(position);
	}
	
	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
		// Saved so recreatePlayer can attach the new player to the same surface.
		surfaceHolder = holder;
	}
	
	public void openSource(JsonParams json, String uri) {
		try {
			if (dmpEnabled) {
				// Process any pending play log entries first
				app.getPlayLogQueue().processNext();
				
				// Create a play log reporter for this content
				playLogReporter = app.getPlayLogQueue().createReporter(json, contentParams);

				// The DMP (or P2P player) session and, for encrypted content, its DTCP link to the
				// recorder are opened first; recreatePlayer opens them again from these.
				useDmpSource = contentParams.encrypted;
				// Host and port are kept for recreatePlayer; type 0 uses the home DTCP port and
				// the other types the inet port.
				sourceHost = app.getHostAddress();
				sourcePort = (playerType == 0) ? app.getSelectedDevice().deviceInfo.getDtcpPortHome()
						: app.getSelectedDevice().deviceInfo.getDtcpPortInet();
				player.openSource(useDmpSource, sourceHost, sourcePort);
			}
			
			// sourceUri and both threads are set only if setDataSource returns normally; an
			// exception skips them and is swallowed.
			player.setDataSource(uri);
			sourceUri = uri;
			startSeekThread();
			startResumeThread();
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * Goes to the player's setErrorListener; the MediaPlayer-style error callback is wired by
	 * setInfoListener instead.
	 */
	public void setDmpErrorListener(MoviePlayerBase.ErrorListener listener) {
		dmpErrorListener = listener;
		if (listener != null) {
			player.setErrorListener(new DmpErrorForwarder(this, listener));
		} else {
			player.setErrorListener(null);
		}
	}
	
	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
		player.setOnCompletionListener((completionListener != null) ? new CompletionForwarder(this) : null);
	}
	
	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
		// errorListener is reached through the player's event listener, not its error listener.
		player.setEventListener((errorListener != null) ? new EventForwarder(this) : null);
	}
	
	public void setStatusListener(StatusListener listener) {
		statusListener = listener;
		player.setDmpEventListener((statusListener != null) ? new DmpEventForwarder(this) : null);
	}
	
	public void setInfoListener(InfoListener listener) {
		infoListener = listener;
		// The InfoListener is installed as the player's OnErrorListener through
		// MediaErrorForwarder.
		player.setOnErrorListener((infoListener != null) ? new MediaErrorForwarder(this) : null);
	}
	
	public void setProgressListener(ProgressListener listener) {
		if (listener == null) {
			progressListener = null;
			return;
		}
		progressListener = listener;
	}
	
	public void setPreparedListener(PreparedListener listener) {
		preparedListener = listener;
		player.setOnPreparedListener((preparedListener != null) ? new PreparedForwarder(this) : null);
	}
	
	public boolean isSurfacePlayer() {
		// True for types 0 and 1, and false while player is null.
		return (player != null) && ((player instanceof MoviePlayer) || (player instanceof ExoMediaPlayer));
	}
	
	public int getBasePosition() {
		return (player == null) ? 0 : player.getBasePosition();
	}
	
	public void pausePlayback(int position) {
		player.pause();
		// Action 3 is logged only while playing.
		if (playing && playLogReporter != null) {
			int elapsed = elapsedTime(position);
			playLogReporter.addEntry(3, elapsed);
		}
	}
	
	public int getVideoHeight() {
		return player.getVideoHeight();
	}
	
	public void startPlayback(int position) {
		player.start();
		// Action 1 is logged only while playing, so right after a seek nothing is logged until
		// onPlayStarted.
		if (playing && playLogReporter != null) {
			int elapsed = elapsedTime(position);
			playLogReporter.addEntry(1, elapsed);
		}
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}
	
	public void stopPlayback(int position) {
		// Pending seeks are discarded before the player is stopped.
		stopSeekThread();
		postResumeUpdate();
		player.stop();
		// resumePending covers a stop during a seek. Action 0 closes the log, the reporter joins
		// the queue, an upload is attempted and the field is cleared, so a second stop logs
		// nothing more; e.g. a recording stopped at 300000 ms logs action 0 at 300 s.
		if ((resumePending || playing) && playLogReporter != null) {
			playing = false;
			resumePending = false;
			playLogReporter.addEntry(0, elapsedTime(position));
			
			// Enqueue the play log entry
			app.getPlayLogQueue().enqueue(playLogReporter);
			
			// This will attempt to send all pending play log entries
			app.getPlayLogQueue().processNext();
			
			// Done with the reporter for this asset
			playLogReporter = null;
		}
	}
	
	public boolean isPlaying() {
		return player.isPlaying();
	}
	
	public void prepareAsync() {
		player.prepareAsync();
	}
	
	public void release() {
		player.release();
	}
	
	public void reset() {
		player.reset();
	}
	
}
