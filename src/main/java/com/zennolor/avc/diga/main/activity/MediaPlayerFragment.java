/*
 * Runs the video player screen. It takes one content item, which may have an ad to play first,
 * builds a PlayerController that fits the current connectStatus, attaches it to a fresh
 * SurfaceView once that surface exists, and keeps the on-screen controls in step with playback.
 * Control runs bindMediaItem, then startPlayback, then loadMedia, then startMainPlayer or
 * startAdPlayer; surfaceCreated then hands the holder to the player and starts a
 * PlaybackResumeTask thread. The field mState is read and written by the lifecycle callbacks,
 * button handlers, touch handling and connection reports. Teardown runs onPlayerStopped and then
 * releasePlayer, which is serialised on sStopLock. Playback events go back to the host through
 * PlayerCallback.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.ScrubSeekBar;
import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.control.NameValue;
import com.zennolor.avc.diga.main.player.MoviePlayerBase;
import com.zennolor.avc.diga.main.player.PerformanceMonitorView;
import com.zennolor.avc.diga.main.player.PlayerController;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.DigitalOutDetectDialog;
import com.zennolor.avc.diga.main.utility.OverflowDialogFragment;
import com.zennolor.avc.diga.main.utility.PictureQualityDialog;
import com.zennolor.avc.diga.main.utility.SwipeAndShareView;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.main.utility.WebViewClientImpl;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for clicks, touches, surface lifecycle, progress and both
 * dialogs. The constructor also sets surfaceCallback to this, so every SurfaceView created here
 * reports back to surfaceCreated and surfaceDestroyed below.
 */
public class MediaPlayerFragment extends Fragment implements View.OnClickListener,
		PictureQualityDialog.PictureQualityListener, SurfaceHolder.Callback,
		View.OnTouchListener, PlayerController.ProgressListener,
		OverflowDialogFragment.OverflowDialogListener {

	static final String TAG = "Wa";
	/**
	 * Static, so it is shared by every instance. onPlayerStopped holds it around the synchronous
	 * release it does while the fragment is paused.
	 */
	static final Object sPauseLock = new Object();
	/**
	 * Held for the whole of releasePlayer. A release on the worker thread and one on the UI thread
	 * therefore cannot interleave, and the mState 6 check inside turns the second one into a
	 * no-op.
	 */
	private static final Object sStopLock = new Object();

	private String faqRvRestUrl;
	/**
	 * The marker that applySettingVisibility compares against. Any other string, ENABLE included,
	 * enables the skip buttons.
	 */
	private String DISABLE;
	String ENABLE;

	PlayerCallback playerCallback;
	DigitalOutDetectDialog digitalOutDialog;
	Activity activity;
	AudioManager audioManager;
	/**
	 * started is set by startPlaybackSession and gates the restart in onResume and the teardown in
	 * onPause. stopped is set by markStopped or by onPause when it cancels an alert dialog, and
	 * cleared by startPlayback. While it is set, loadMedia and onPlayerStateChanged do nothing.
	 */
	boolean started;
	boolean stopped;
	/**
	 * True from onPause until onResume. onPlayerStopped uses it to choose a synchronous release
	 * over a release on a new thread.
	 */
	private boolean paused;
	boolean stopRequested;
	/**
	 * loadReady starts true, and loadMedia clears it when a load begins. A load requested while it
	 * is false only sets loadPending.
	 */
	boolean loadReady;
	boolean loadPending;

	/**
	 * The host's receiver of playback events. This class calls onCloseRequested, onPlaybackResult,
	 * onResumePosition, onPlayerReleased, onNativeAudioChanged and onSubtitleChanged.
	 * setPlayerCallback must have run first, because the calls are made without a null check
	 * except the one from the done button.
	 */
	public interface PlayerCallback {
		public void onCloseRequested();
		public void onPlaybackStatus(boolean success, int playPoint);
		public void onPlaybackResult(boolean success, int titleId);
		public void onSubtitleChanged(String selectedSubtitle);
		public void onResumePosition(String contentId, String time, CommandHandler.ContentParams params);
		public void onNativeAudioChanged(String nativeAudioName);
		public void onPlaybackProgress(int action, int playPoint, int ctrlType);
		public void onPlayerReleased();
		public void onPlayerPrepared();
		public void onPlaybackStopped();
		public void onError();
	}

	private RelativeLayout rootLayout;
	AspectRatioFrameLayout surfaceArea;
	private LinearLayout upperControlBar;
	private LinearLayout lowerControlBar;
	ImageView doneButton;
	ScrubSeekBar seekBar;
	SeekBar secondarySeekBar;
	ImageView playButton;
	ImageView pauseButton;
	private ImageView chapterBackButton;
	private ImageView chapterSkipButton;
	private ImageView playBackButton;
	private ImageView playSkipButton;
	private LinearLayout playControlArea;
	TextView scrubTime;
	ImageView settingButton;
	private TextView titleText;
	private SeekBar volumeBar;
	TextView playTimeText;
	TextView skipAdCountText;
	LinearLayout skipAdButton;
	private Timer hideTimer;
	PictureQualityDialog qualityDialog;
	ImageView overflowButton;
	OverflowDialogFragment overflowDialog;
	public SwipeAndShareView swipeAndShareView;
	private boolean pendingReload;
	boolean pendingRefresh;
	private boolean pendingWebReset;
	/**
	 * The last state passed to onPlayerStateChanged. startMainPlayer builds a mode 0 player for 1,
	 * a mode 1 player for 3, never builds one for 2 and counts errors for 4. The setting and
	 * overflow buttons can be enabled only for 1 or 3.
	 */
	public int connectStatus;
	private String connectMessage;
	int connectCount;
	int startedConnectCount;
	/**
	 * errorCount counts status 4 attempts since the last successful player build. The error
	 * message is sent once it reaches errorThreshold. startPlaybackSession and resetState both set
	 * the threshold to 1, so the first such attempt already reports.
	 */
	private int errorCount;
	int errorThreshold;
	PlayerController player;
	JsonParams jsonParams;
	CommandHandler.ContentParams contentParams;
	String contentId;
	private String contentTitle;
	/**
	 * duration and startPosition are in seconds, while the seek bars, currentPosition and
	 * formatDuration work in milliseconds. For example, a duration of 90 becomes a seek bar
	 * maximum of 90000.
	 */
	int duration;
	int startPosition;
	boolean hasProgress;
	/**
	 * The main item, parked here by bindMediaItem while an ad occupies contentParams, contentId,
	 * contentTitle, duration and startPosition. switchToMainContent copies it back.
	 */
	private CommandHandler.ContentParams savedContentParams;
	private String savedContentId;
	private String savedContentTitle;
	private int savedDuration;
	private int savedStartPosition;
	public List<NameValue> qualityList;
	public List<NameValue> audioList;
	public String nativeAudioName;
	public String selectedSubtitle;
	public String rendererName;
	ArrayList<Integer> chapterList;
	boolean controlsLocked;
	boolean errorOccurred;
	boolean resultReported;
	/**
	 * The playback position in milliseconds. prepareSeek, reportResumePosition, onPlayerStopped
	 * and the pause, play and stop calls on the player all read it.
	 */
	int currentPosition;
	int seekPosition;
	boolean renderingFlag;
	AlertDialog alertDialog;
	private HideControlsTask hideControlsTask;
	SurfaceHolder.Callback surfaceCallback;
	SurfaceView surfaceView;
	boolean playingAd;
	int adPositionSeconds;
	/**
	 * Parsed from the ad's skipPoint string in bindMediaItem.
	 */
	int adSkipOffset;
	private String adContentId;
	private String adTitle;
	private int adDuration;
	/**
	 * The sentinel that onClick compares with the result of findDmpChapterTime; a match means
	 * there is no chapter to seek to.
	 */
	private int noChapterIndex;
	/**
	 * backSkipMs is used by play_back and forwardSkipMs by play_skip, both in milliseconds.
	 */
	private int backSkipMs;
	private int skipIntervalMs;
	private int forwardSkipMs;
	/**
	 * Seconds before the end inside which reportResumePosition reports 0 instead of the current
	 * position.
	 */
	int resumeMarginSeconds;
	private boolean controlsVisible;
	private IntentFilter noisyFilter;
	int restartCount;
	boolean playSucceeded;
	boolean mobileConnection;
	boolean restartPending;
	private boolean playbackProhibited;
	boolean restartOnResume;
	ArrayList<String> errorLog;
	int resultCode;
	Date startTime;
	Date endTime;
	private PerformanceMonitorView performanceMonitor;
	private int monitorState;
	/**
	 * The player lifecycle as set in this class. It is 1 from the constructor, resetState and
	 * loadMedia; 2 while a player or seek is being set up; 3 after play; 4 after pause; 5 in
	 * onPlayerStopped; and 6 once releasePlayer has finished. Auto-hide and surface reveal act
	 * only in 3 or 4.
	 */
	int mState;
	private final String selectedQualityKey;
	/**
	 * Set by the overflow actions just before onCloseRequested, so the host can read which control
	 * type triggered the close.
	 */
	int shareMode;
	int shareCtrlType;
	private SwipeAndShareView.SwipeEventListener swipeListener;

	private BroadcastReceiver noisyReceiver;
	Handler readyHandler;
	Handler uiHandler;
	Handler mainHandler;
	private FrameLayout swipeArea;
	private PlayerController.CompletionListener completionListener;
	private PlayerController.InfoListener infoListener;
	private PlayerController.PreparedListener preparedListener;
	private Handler pollHandler;
	Handler progressHandler;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private PlayerController.ErrorListener errorListener;
	private PlayerController.StatusListener statusListener;
	private MoviePlayerBase.ErrorListener moviePlayerErrorListener;
	/**
	 * Receives HTML error strings from showToast and startMainPlayer.
	 */
	Handler errorHandler;
	private Handler stoppedHandler;
	/**
	 * One-shot timers started by a press on the swipe area after orientationDelay (400 ms) and
	 * swipeViewDelay (1000 ms). cancelTimers discards them on release or on a configuration
	 * change.
	 */
	private Timer swipeViewTimer;
	private Timer orientationTimer;
	private int orientationDelay;
	private int swipeViewDelay;
	/**
	 * HideControlsTask runs on the Timer's background thread, so it only posts a message to
	 * hideHandler instead of touching views.
	 */
	private Handler hideHandler;
	/**
	 * requestRestart sends a message carrying Boolean true here. The restart work happens in that
	 * handler, not in the caller.
	 */
	private Handler restartHandler;
	private View.OnSystemUiVisibilityChangeListener systemUiListener;

	/**
	 * Puts the bars into ad mode. The duration and start time are shown, and the seek bar is
	 * greyed, disabled and given no change listener, so an ad cannot be scrubbed. Every transport,
	 * setting and overflow button is removed. The skip-ad button keeps onClick as its listener but
	 * stays hidden and disabled.
	 */
	private void setupControlsForAd() {
        TextView durationText = (TextView) getView().findViewById(R.id.duration);
        // The duration is in seconds and formatDuration takes milliseconds, so a 30-second ad is
        // passed as 30000.
        durationText.setText(Utils.formatDuration(this.duration * 1000));
        durationText.setVisibility(View.VISIBLE);

        this.doneButton.setEnabled(true);
        this.doneButton.setColorFilter(null);
        this.doneButton.setEnabled(true);

        this.seekBar.setMax(this.duration * 1000);
        this.seekBar.setProgress(this.startPosition * 1000);
        this.seekBar.setOnSeekBarChangeListener(null);
        // The touch listener stays, so onTouch still cancels a pending hide when the disabled bar
        // is touched.
        this.seekBar.setOnTouchListener(this);

        this.seekBar.setVisibility(View.VISIBLE);
        this.seekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mediaplayer_seekbar_grayout));
        this.seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.nob_ply_d));
        this.seekBar.setEnabled(false);

        secondarySeekBar.setMax(this.duration * 1000);
        secondarySeekBar.setVisibility(View.GONE);

        playTimeText.setVisibility(View.INVISIBLE);

        playButton.setOnClickListener(null);
        playButton.setVisibility(View.GONE);
        playButton.setEnabled(false);

        pauseButton.setOnClickListener(null);
        pauseButton.setVisibility(View.GONE);
        pauseButton.setEnabled(false);

        this.chapterBackButton.setOnClickListener(null);
        this.chapterBackButton.setVisibility(View.GONE);
        this.chapterBackButton.setEnabled(false);

        this.chapterSkipButton.setOnClickListener(null);
        this.chapterSkipButton.setVisibility(View.GONE);
        this.chapterSkipButton.setEnabled(false);

        this.playBackButton.setOnClickListener(null);
        this.playBackButton.setVisibility(View.GONE);
        this.playBackButton.setEnabled(false);

        this.playSkipButton.setOnClickListener(null);
        this.playSkipButton.setVisibility(View.GONE);
        this.playSkipButton.setEnabled(false);

        this.settingButton.setOnClickListener(null);
        this.settingButton.setVisibility(View.GONE);
        this.settingButton.setEnabled(false);

        this.overflowButton.setOnClickListener(null);
        this.overflowButton.setVisibility(View.GONE);
        this.overflowButton.setEnabled(false);

        // The listener is kept even though the button starts hidden, so the player_skip_ad_button
        // case in onClick works as soon as the button is shown and enabled.
        this.skipAdButton.setOnClickListener(this);
        this.skipAdButton.setVisibility(View.GONE);
        this.skipAdButton.setEnabled(false);

        this.skipAdCountText.setOnClickListener(null);
        this.skipAdCountText.setVisibility(View.GONE);
        this.skipAdCountText.setEnabled(false);

        this.titleText.setText(this.contentTitle);

        this.volumeBar.setOnTouchListener(this);
        setupVolumeBar(this.volumeBar);

		// The reverse of setupControlsForPlayback. During an ad the swipe gestures are off, and
		// taps on the video surface reach onTouch, which toggles the bars.
		this.swipeArea.setOnTouchListener(null);
        this.surfaceArea.setOnTouchListener(this);

        showControls();
        restartPending = false;

	}

    /**
     * Used by onPlayerStopped when the session has been stopped. The done, seek, play, pause,
     * setting and overflow controls are greyed with a DST_IN gray filter and disabled, and the
     * skip-ad views are removed.
     */
    private void disableControls() {
		this.doneButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.doneButton.setEnabled(false);

		this.seekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mediaplayer_seekbar_grayout));
		this.seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.nob_ply_d));
		this.seekBar.setEnabled(false);

		this.playButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.playButton.setEnabled(false);

		this.pauseButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.pauseButton.setEnabled(false);

		// Through updateSettingButtons this greys the four skip buttons whatever connectStatus is,
		// because DISABLE is passed either way.
		updateSettingButtons(this.DISABLE);
		this.settingButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.settingButton.setEnabled(false);

		this.overflowButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.overflowButton.setEnabled(false);
		this.skipAdButton.setVisibility(View.GONE);
		this.skipAdButton.setEnabled(false);

		this.skipAdCountText.setVisibility(View.GONE);
		this.skipAdCountText.setEnabled(false);
	}

	/**
	 * Reapplies the system UI flags by API level. API 16 to 18 gets the legacy pair and API 19 and
	 * up the immersive pair; in each case the controls-visible variant is used when the bars are
	 * up, and the landscape-only variant when they are hidden.
	 */
	final void applyUiFlagsOnResume() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && sdkVersion < Build.VERSION_CODES.KITKAT) {
			if (this.controlsVisible) {
				applyLegacyUiFlags();
			} else {
				applyLandscapeLegacyUi();
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			if (this.controlsVisible) {
				applyImmersiveUiFlags();
			} else {
				applyImmersiveFlagsLandscape();
			}

		}

		// Resyncs the volume bar with the music stream, so a volume changed outside this screen
		// shows correctly.
		int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.volumeBar.setMax(maxVolume);
		this.volumeBar.setProgress(currentVolume);

		// Only a playing or paused player (3 or 4) has a surface worth showing. In other states
		// the loading spinner stays.
		if (this.mState == 3 || this.mState == 4) {
			this.surfaceArea.setVisibility(View.VISIBLE);
			final View loadIcon = getView().findViewById(R.id.player_loading_progress);
			loadIcon.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * restartPending is set before the message is queued, so it is already true when
	 * restartHandler handles the message. Handler.sendMessage can be called from the worker
	 * threads and listeners that use this method.
	 */
	final void requestRestart() {
		restartPending = true;
		Message msg = Message.obtain();
		msg.obj = Boolean.valueOf(true);
		this.restartHandler.sendMessage(msg);
	}

	/**
	 * Each timer is created only if none is pending, so repeated ACTION_DOWN events do not stack
	 * tasks. A press held past 400 ms or 1000 ms lets the matching task fire before ACTION_UP
	 * cancels the rest.
	 */
	private void startHideTimers() {
		if (this.orientationTimer == null) {
			this.orientationTimer = new Timer();
			this.orientationTimer.schedule(new OrientationCheckTask(this), (long) this.orientationDelay);
		}

		if (this.swipeViewTimer == null) {
			this.swipeViewTimer = new Timer();
			this.swipeViewTimer.schedule(new SwipeViewShowTask(this), (long) this.swipeViewDelay);
		}
	}

	/**
	 * Any pending hide is always dropped first. A new 5-second auto-hide is scheduled only when
	 * the application does not report portrait and the player is in 3 or 4, so in portrait or
	 * while loading the bars stay up until hidden some other way.
	 */
	final void showControls() {
		this.controlsVisible = true;
		this.upperControlBar.setVisibility(View.VISIBLE);
		this.lowerControlBar.setVisibility(View.VISIBLE);
		this.cancelHideTask();
		if (!((MOJApplication) activity.getApplication()).isPortrait()
				&& (this.mState == 3 || this.mState == 4)) {
			this.scheduleHideControls();
		}

	}

	/**
	 * Used while the controls are visible on API 19 and up. The system UI listener is attached in
	 * landscape and removed in portrait, so SystemUiVisibilityListener receives visibility changes
	 * only in landscape.
	 */
	@TargetApi(value = Build.VERSION_CODES.KITKAT)
	private void applyImmersiveUiFlags() {
		Context ctx = getActivity().getApplicationContext();
		Configuration cfg = ctx.getResources().getConfiguration();
		rootLayout.setSystemUiVisibility(5632);
		switch (cfg.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				rootLayout.setOnSystemUiVisibilityChangeListener(this.systemUiListener);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				rootLayout.setOnSystemUiVisibilityChangeListener(null);
				break;
		}
	}

	/**
	 * The API 16 to 18 counterpart of applyImmersiveUiFlags. It sets its own flag value and
	 * attaches or removes the listener by orientation in the same way.
	 */
	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
	private void applyLegacyUiFlags() {
		Context ctx = getActivity().getApplicationContext();
		Configuration cfg = ctx.getResources().getConfiguration();
		rootLayout.setSystemUiVisibility(1536);
		switch (cfg.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				rootLayout.setOnSystemUiVisibilityChangeListener(this.systemUiListener);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				rootLayout.setOnSystemUiVisibilityChangeListener(null);
				break;
		}
	}

	/**
	 * The landscape case falls through to the return after setting the flags. Portrait and any
	 * other orientation leave the current flags unchanged.
	 */
	@TargetApi(value = Build.VERSION_CODES.KITKAT)
	private void applyImmersiveFlagsLandscape() {
		Context ctx = getActivity().getApplicationContext();
		Configuration cfg = ctx.getResources().getConfiguration();
		switch (cfg.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				rootLayout.setSystemUiVisibility(5638);
			case Configuration.ORIENTATION_PORTRAIT:
			default:
				return;
		}
	}

	/**
	 * The API 16 to 18 counterpart of applyImmersiveFlagsLandscape. Flags are set only in
	 * landscape.
	 */
	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
	private void applyLandscapeLegacyUi() {
		Context ctx = getActivity().getApplicationContext();
		Configuration cfg = ctx.getResources().getConfiguration();
		switch (cfg.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				rootLayout.setSystemUiVisibility(1542);
			case Configuration.ORIENTATION_PORTRAIT:
			default:
		}
	}

	/**
	 * Plays the ad. contentParams is null at this point because bindMediaItem moved the main item
	 * into savedContentParams, so the mode 2 controller is built with null params. The player gets
	 * no display here; surfaceCreated attaches it once the new SurfaceView exists.
	 */
	private void startAdPlayer() {
		this.setupControlsForAd();
		this.player = new PlayerController((MOJApplication) this.activity.getApplication(), 2, this.contentParams);
		this.player.setProgressListener(this);
		this.playTimeText.setText(Utils.formatDuration(this.startPosition * 1000));
		this.playTimeText.setVisibility(View.VISIBLE);
		this.secondarySeekBar.setProgress(this.startPosition * 1000);
		// currentPosition is in milliseconds. For an ad, startPosition was forced to 0 in
		// bindMediaItem, so this starts at 0.
		this.currentPosition = this.startPosition * 1000;
		this.seekBar.setProgress(this.startPosition * 1000);
		// Must be 2 by the time surfaceCreated runs, or the new surface is ignored and the ad
		// never starts.
		this.mState = 2;
		this.surfaceView = new SurfaceView(this.activity);
		this.surfaceView.getHolder().addCallback(this.surfaceCallback);
		this.surfaceArea.setVisibility(View.INVISIBLE);
		this.surfaceArea.addView(this.surfaceView);
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so every call makes a new HideControlsTask.
	 * It needs hideTimer, which onActivityCreated creates.
	 */
	final void scheduleHideControls() {
		if (this.hideControlsTask != null) {
			this.hideControlsTask.cancel();
		}

		this.hideControlsTask = new MediaPlayerFragment.HideControlsTask();
		this.hideTimer.schedule(this.hideControlsTask, 5000L);
	}

	/**
	 * Only one load is in flight at a time. While loadReady is false the request is just recorded
	 * in loadPending. Main content goes through startMainPlayer and an ad through
	 * startAdPlayer.
	 */
	final void loadMedia() {
		if (!this.stopped) {
			View loadIcon = getView().findViewById(R.id.player_loading_progress);
			loadIcon.setVisibility(View.VISIBLE);
			if (!this.loadReady) {
				this.loadPending = true;
			} else {
				// State 1 while the player is being chosen. If startMainPlayer returns without
				// building a player, the state stays 1, so a later onPlayerStateChanged can retry.
				this.mState = 1;
				this.loadReady = false;
				if (!this.playingAd) {
					this.startMainPlayer();
				} else {
					this.startAdPlayer();
				}
			}
		}
	}

	/**
	 * Called from the skip-ad button after onPlayerStopped has torn down the ad player. If
	 * loadReady is still false then, loadMedia only records loadPending.
	 */
	final void switchToMainContent() {
		this.playingAd = false;
		this.contentParams = this.savedContentParams;
		this.contentId = this.savedContentId;
		this.contentTitle = this.savedContentTitle;
		this.duration = this.savedDuration;
		this.startPosition = this.savedStartPosition;
		// Touches are detached from the swipe area until setupControlsForPlayback reattaches them
		// for main content.
		this.swipeArea.setOnTouchListener(null);
		this.loadMedia();
	}

	/**
	 * Records each connection report and reacts according to mState. In 1 it tries to build the
	 * main player now, in 3 it requests a restart, and in 4 it sets restartOnResume so the play
	 * button restarts later. In 2, 5 and 6 it does nothing more, and it takes no action at all
	 * while an ad plays or after a stop.
	 */
	public void onPlayerStateChanged(int state, String message) {
		if (!this.stopped) {
			this.connectStatus = state;
			this.connectMessage = message;
            // Every state report bumps connectCount. startMainPlayer records it in
            // startedConnectCount, and surfaceCreated and releasePlayer compare the two to detect
            // a change during playback.
            ++this.connectCount;
            if (!this.playingAd) {
                if (this.mState == 1) {
                    this.startMainPlayer();
                } else {
					if (this.mState != 2) {
						if (this.mState == 3) {
							this.requestRestart();
						} else if (this.mState == 4) {
							this.restartOnResume = true;
						}
						return;
					}
				}
            }
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        float aspectRatio = height == 0 || width == 0 ? 1.0F : (float) width
                * pixelWidthHeightRatio / (float) height;
        this.surfaceArea.setAspectRatio(aspectRatio);
	}

	/**
	 * Must run before startPlayback. It fills contentParams, duration and the display title, and
	 * it swaps in the ad when one is attached. contentSourceType must be non-null because equals
	 * is called on it, and duration, the ad strings and contentCapability must parse as integers.
	 */
	public void bindMediaItem(Context ctx, CommandHandler.ContentParams params) {
		this.contentParams = params;
		if (this.contentParams.duration != null) {
			this.duration = Integer.parseInt(this.contentParams.duration);
		}

		this.contentTitle = this.contentParams.title;
		// Only channel and rec items get the formatted date appended. The service name is appended
		// after it, so a title T with a date and service S becomes "T <date> S".
		if ((this.contentParams.contentSourceType.equals("channel") || this.contentParams.contentSourceType.equals("rec"))
				&& this.contentTitle != null && this.contentParams.date != null) {
			this.contentTitle = this.contentTitle + " " + Utils.formatDate(this.contentParams.date, ctx);
		}

		if (this.contentTitle != null && this.contentParams.serviceName != null) {
			this.contentTitle = this.contentTitle + " " + this.contentParams.serviceName;
		}

		// an attached ad is played before the main content
		if (params.ad != null) {
			this.playingAd = true;
			this.adContentId = params.ad.contentUrl;
			this.adTitle = params.ad.title;
			this.adDuration = Integer.parseInt(params.ad.duration);
			this.adSkipOffset = Integer.parseInt(params.ad.skipPoint);
		}

		// The main item's values are parked in the saved fields and the ad's values take their
		// place, with startPosition 0. switchToMainContent later reverses this.
		if (this.playingAd) {
			this.savedContentParams = this.contentParams;
			this.savedContentId = this.contentId;
			this.savedContentTitle = this.contentTitle;
			this.savedDuration = this.duration;
			this.savedStartPosition = this.startPosition;
			this.contentParams = null;
			this.contentId = this.adContentId;
			this.contentTitle = this.adTitle;
			this.duration = this.adDuration;
			this.startPosition = 0;
		}

		// Bit 0 of params.contentCapability permits playback. Example: "7" & 1 = 1 is allowed, and "6" & 1 = 0 is
		// prohibited. A non-numeric value throws NumberFormatException.
		if ((Integer.parseInt(params.contentCapability) & 1) == 0) {
			this.playbackProhibited = true;
		} else {
			this.playbackProhibited = false;
		}

	}

	/**
	 * The shared start path for startPlayback and onResume. It does nothing once errorOccurred is
	 * set. It resets the per-session counters, hides the system UI for landscape, sends volume
	 * keys to the music stream, and schedules the first poll message 20 ms out.
	 */
	private void startPlaybackSession() {
		if (!this.errorOccurred) {
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.started = true;
			restartPending = false;
			this.hasProgress = false;
			this.connectStatus = 0;
			this.errorThreshold = 1;
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && sdkVersion < Build.VERSION_CODES.KITKAT) {
				applyLandscapeLegacyUi();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				applyImmersiveFlagsLandscape();
			}

			this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.pollHandler.sendEmptyMessageDelayed(1, 20L);
			// While the digital-out dialog from showMenu is up, no media is loaded.
			if (!this.digitalOutDialog.isShowing()) {
				this.loadMedia();
			}
		}
	}

	/**
	 * Only connection states 1 and 3 use the requested state. Any other state forces the four skip
	 * buttons to DISABLE.
	 */
	final void updateSettingButtons(String buttonState) {
		if (this.connectStatus != 1 && this.connectStatus != 3) {
			this.applySettingVisibility(this.DISABLE);
		} else {
			this.applySettingVisibility(buttonState);
		}
	}

	/**
	 * Both branches leave the four buttons visible. DISABLE greys them with a DST_IN gray filter
	 * and disables them, and any other value removes the filter and enables them.
	 */
	private void applySettingVisibility(String buttonState) {
		if (this.DISABLE.equals(buttonState)) {
			this.chapterBackButton.setVisibility(View.VISIBLE);
			this.chapterBackButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.chapterBackButton.setEnabled(false);
			this.chapterSkipButton.setVisibility(View.VISIBLE);
			this.chapterSkipButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.chapterSkipButton.setEnabled(false);
			this.playBackButton.setVisibility(View.VISIBLE);
			this.playBackButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.playBackButton.setEnabled(false);
			this.playSkipButton.setVisibility(View.VISIBLE);
			this.playSkipButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.playSkipButton.setEnabled(false);
		} else {
			this.chapterBackButton.setColorFilter(null);
			this.chapterBackButton.setEnabled(true);
			this.chapterBackButton.setVisibility(View.VISIBLE);
			this.chapterSkipButton.setColorFilter(null);
			this.chapterSkipButton.setEnabled(true);
			this.chapterSkipButton.setVisibility(View.VISIBLE);
			this.playBackButton.setColorFilter(null);
			this.playBackButton.setEnabled(true);
			this.playBackButton.setVisibility(View.VISIBLE);
			this.playSkipButton.setColorFilter(null);
			this.playSkipButton.setEnabled(true);
			this.playSkipButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Nulling the field lets scheduleHideControls and later calls see that nothing is pending.
	 */
	private void cancelHideTask() {
		if (this.hideControlsTask != null) {
			this.hideControlsTask.cancel();
			this.hideControlsTask = null;
		}

	}

	/**
	 * Posts the string to errorHandler. In this class the string is always the HTML built by
	 * extractErrorMessage.
	 */
	private void showToast(String message) {
		Message msg = Message.obtain();
		msg.obj = message;
		this.errorHandler.sendMessage(msg);
	}

	/**
	 * Timer.cancel discards any task not yet run. Nulling the fields lets the next startHideTimers
	 * create fresh timers.
	 */
	private void cancelTimers() {
		if (this.orientationTimer != null) {
			this.orientationTimer.cancel();
			this.orientationTimer = null;
		}

		if (this.swipeViewTimer != null) {
			this.swipeViewTimer.cancel();
			this.swipeViewTimer = null;
		}

	}

	/**
	 * Turns a seek into a fresh start. currentPosition (ms) becomes startPosition and
	 * contentParams.resumePoint in whole seconds, and the UI returns to the loading state 2. Example: 125500
	 * ms becomes 125 s. contentParams must be non-null, so this is main content only.
	 */
	final void prepareSeek() {
		this.mState = 2;
		this.surfaceArea.setVisibility(View.INVISIBLE);
		final View loadIcon = getView().findViewById(R.id.player_loading_progress);
		loadIcon.setVisibility(View.VISIBLE);
		this.contentParams.resumePoint = Integer.toString(this.currentPosition / 1000);
		this.startPosition = this.currentPosition / 1000;
		this.playTimeText.setText(Utils.formatDuration(this.startPosition * 1000));
		this.seekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mediaplayer_seekbar_grayout));
		this.seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.nob_ply_d));
		this.seekBar.setEnabled(false);
		// The bar is moved to the seek target in milliseconds, and stays greyed until the new
		// player starts.
		this.seekBar.setProgress(this.currentPosition);
		this.secondarySeekBar.setVisibility(View.GONE);
		this.playButton.setEnabled(false);
		this.playButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
		this.playButton.setVisibility(View.VISIBLE);
		this.pauseButton.setVisibility(View.GONE);
		this.updateSettingButtons(this.DISABLE);
	}

	/**
	 * Clears all system UI flags, so the status and navigation bars come back.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	final void resetSystemUiVisibility() {
		this.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	private String getHelpUrl() {
		return UrlConstants.getFaqRvRestUrl();
	}

	private String getFaqUrl() {
		return " http://support.example/global/cs/av/mediacenter/faq.html";
	}

	/**
	 * Builds a transparent WebView for an inline HTML string. JavaScript, zoom, wide viewport, DOM
	 * storage and file access are off, the searchBoxJavaBridge_ interface is removed, and software
	 * layering is used from API 19. A null base URL with text/html and UTF-8 renders the string as
	 * it is.
	 */
	private WebView createWebView(Activity parent, String html) {
		WebView wv = new WebView(parent);
		wv.setBackgroundColor(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		wv.getSettings().setJavaScriptEnabled(false);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setLoadWithOverviewMode(false);
		wv.getSettings().setUseWideViewPort(false);
		wv.getSettings().setDomStorageEnabled(false);
		wv.getSettings().setAllowFileAccess(false);
		wv.removeJavascriptInterface("searchBoxJavaBridge_");
		wv.setWebViewClient(new WebViewClientImpl());
		wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		return wv;
	}

	/**
	 * A static entry point to the private createWebView, for callers that hold a fragment
	 * reference.
	 */
	static WebView buildWebView(MediaPlayerFragment fragment, Activity parent, String html) {
		return fragment.createWebView(parent, html);
	}

	/**
	 * Appends a link after the message. For example, ("Failed", "More", U) gives "Failed<BR> <a
	 * href=U>More</a>".
	 */
	private String extractErrorMessage(String errorMessage, String linkTitle, String url) {
		return errorMessage + "<BR> <a href=" + url + ">" + linkTitle + "</a>";
	}

	/**
	 * Attaches VolumeSeekListener and sizes the bar to the music stream's range at its current
	 * level. A null bar is skipped.
	 */
	private void setupVolumeBar(final SeekBar volumeBar) {
		if (volumeBar != null) {
			volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
			int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVol = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setMax(maxVol);
			volumeBar.setProgress(currentVolume);
		}

	}

	private void showErrorMessage(String errorMessage, String linkTitle, String url) {
		String html = this.extractErrorMessage(errorMessage, linkTitle, url);
		this.showToast(html);
	}

	/**
	 * True when bit 0 of the top control type or bit 1 of the bottom control type is set. For
	 * example, top 1 gives true, while top 2 with bottom 1 gives false. Before onActivityCreated
	 * has found the view, it returns false.
	 */
	public boolean hasSwipeControls() {
		if (this.swipeAndShareView == null) {
			return false;
		}
		int topCtrl = this.swipeAndShareView.getCtrlTypeTop();
		int bottomCtrl = this.swipeAndShareView.getCtrlTypeBottom();

		return (topCtrl & 1) != 0
				|| (bottomCtrl & 2) != 0;
	}

	/**
	 * Reports currentPosition only when the content is longer than the margin and playback stopped
	 * more than the margin before the end; otherwise it reports 0. With a duration of 600 s and a
	 * margin of 5, 594000 ms (594 < 595) is reported, but 596000 ms reports 0. Content of 5 s or
	 * less always reports 0.
	 */
	final void reportResumePosition()
	{
		int contentDuration = this.duration;
		int secondsMargin = this.resumeMarginSeconds;
		boolean hasResume = false;
		int resumeMin = 0;
		if (contentDuration > secondsMargin)
			if (this.currentPosition / 1000 < contentDuration - secondsMargin) {
				hasResume = true;
				resumeMin = this.currentPosition;
			}
			else {
				hasResume = false;
			}
		else
			hasResume = false;
		if (hasResume)
			this.playerCallback.onResumePosition(this.contentId, Utils.formatDuration(resumeMin), this.contentParams);
		else {
			this.playerCallback.onResumePosition(this.contentId, Utils.formatDuration(0), this.contentParams);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// During an ad the surface area is the touch target (see setupControlsForAd). In landscape
		// a touch toggles the bars, but controlsLocked keeps them shown.
		if (this.playingAd && v.getId() == R.id.player_surfaceview_area) {
			Context ctx = this.getActivity().getApplicationContext();
			Configuration cfg = ctx.getResources().getConfiguration();
			if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (this.controlsVisible) {
					if (!this.controlsLocked) {
						this.hideControls();
					}
				} else {
					this.showControls();
				}
			}
		}

		if (v.getId() == R.id.player_swipe_area) {
			Context ctx = this.getActivity().getApplicationContext();
			Configuration cfg = ctx.getResources().getConfiguration();
			// A press starts the delayed timers and a release cancels them. A short tap therefore
			// fires neither, and in landscape it toggles the bars instead.
			if (evt.getAction() == MotionEvent.ACTION_DOWN) {
				this.startHideTimers();
			} else if (evt.getAction() == MotionEvent.ACTION_UP) {
				this.cancelTimers();
				if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (this.controlsVisible) {
						if (!this.controlsLocked) {
							this.hideControls();
						}
					} else {
						this.showControls();
					}
				}
			}
			return this.swipeAndShareView.handleTouch(v, evt);
		}
		// Dragging the seek bar cancels the auto-hide so the bars stay up. Nothing reschedules it
		// here.
		if (v.getId() == R.id.player_seekbar) {
			this.cancelHideTask();
			return false;
		} else if (v.getId() == R.id.player_volumebar) {
			if (evt.getAction() == MotionEvent.ACTION_DOWN) {
				this.cancelHideTask();
			} else if (evt.getAction() == MotionEvent.ACTION_UP) {
				Context ctx = this.getActivity().getApplicationContext();
				Configuration cfg = ctx.getResources().getConfiguration();
				// After a volume drag the auto-hide is rescheduled, but only in landscape while
				// playing or paused, which matches showControls.
				if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
						&& (this.mState == 3 || this.mState == 4)) {
					this.scheduleHideControls();
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void onQualitySelected(DialogInterface dialog, String selected) {
		if(this.connectStatus == 1) {
			// nativeAudioName (or selectedSubtitle for status 3) must already be set, or equals
			// throws.
			if(this.nativeAudioName.equals(selected)) {
				dialog.cancel();
				return;
			}

			this.nativeAudioName = selected;
			this.playerCallback.onNativeAudioChanged(selected);
		} else if(this.connectStatus == 3) {
			if(this.selectedSubtitle.equals(selected)) {
				dialog.cancel();
				return;
			}

			this.selectedSubtitle = selected;
			this.playerCallback.onSubtitleChanged(selected);
		}

		this.requestRestart();
		dialog.cancel();
	}

	/**
	 * In this class the overflow dialog's selection hook steps the volume down, and the result is
	 * always true from decreaseVolume.
	 */
	@Override
	public boolean isSelectionEnabled() {
		return this.decreaseVolume();
	}

	/**
	 * Steps the volume up. The result is whether the level changed, or true when it was already at
	 * maximum.
	 */
	@Override
	public boolean isDeviceReady() {
		return this.increaseVolume();
	}

	@Override
	public void onCancelSelected() {
		this.overflowDialog.dismiss();
	}

	/**
	 * Records the bottom control type with shareMode 0 before asking the host to close. The host
	 * reads these fields to learn how the close was triggered.
	 */
	@Override
	public void onAddToQueue() {
		int bottomCtrl = this.swipeAndShareView.getCtrlTypeBottom();
		this.shareMode = 0;
		this.shareCtrlType = bottomCtrl;
		this.playerCallback.onCloseRequested();
		this.overflowDialog.dismiss();
	}

	/**
	 * The same as onAddToQueue, but it records the top control type.
	 */
	@Override
	public void onRendererSelected() {
		int topCtrl = this.swipeAndShareView.getCtrlTypeTop();
		this.shareMode = 0;
		this.shareCtrlType = topCtrl;
		this.playerCallback.onCloseRequested();
		this.overflowDialog.dismiss();
	}

	public void setJsonParams(JsonParams params) {
		this.jsonParams = params;
	}

	public void setRendererName(String rendererName) {
		this.rendererName = rendererName;
	}

	/**
	 * swipeAndShareView is found in onActivityCreated, so this must not run earlier.
	 */
	public void setRendererInfo(String friendlyName, int ctrlType, String iconUrl) {
		this.swipeAndShareView.setRendererFriendlyName(friendlyName);
		this.swipeAndShareView.setCtrlType(ctrlType);
		this.swipeAndShareView.setIconUrl(iconUrl);
	}

	public void setQualityList(List<NameValue> list) {
		this.qualityList = list;
	}

	public void setNativeAudioName(String name) {
		this.nativeAudioName = name;
	}

	public void setAudioList(List<NameValue> list) {
		this.audioList = list;
	}

	public void setSelectedSubtitle(String name) {
		this.selectedSubtitle = name;
	}

	/**
	 * The single teardown path, reached from markStopped and onPause through endPlaybackSession,
	 * from showMenu, and from the skip-ad button. In 6 it does nothing. In 5 only a paused
	 * fragment releases now, because the earlier release may still be pending on its thread.
	 * Otherwise it moves to 5 and tears down the UI, the surface and the player.
	 */
	public void onPlayerStopped() {
		if (this.mState != 6) {
			if (this.mState == 5) {
				if (this.paused) {
					this.releasePlayer();
				}
			} else {
				this.mState = 5;
				if (this.qualityDialog.isShowing()) {
					this.qualityDialog.dismiss();
				}

				if (this.overflowDialog.isDialogShown()) {
					this.overflowDialog.dismiss();
				}

				final View loadIcon = getView().findViewById(R.id.player_loading_progress);
				loadIcon.setVisibility(View.INVISIBLE);
				// A stopped session gets greyed controls. Otherwise the controls are reset for the
				// next load, for example after skipping an ad.
				if (this.stopped) {
					this.disableControls();
				} else {
					this.setupControlsForPlayback();
				}

				this.cancelHideTask();
				// The surface is removed so the next load creates a new SurfaceView, whose
				// surfaceCreated is what starts that player.
				if (this.surfaceView != null) {
					this.surfaceArea.setVisibility(View.INVISIBLE);
					this.surfaceArea.removeView(this.surfaceView);
					this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
					this.surfaceView = null;
				}

				// The result callback fires once per playback. resultReported is cleared only by
				// onAttach and resetState. An advert that ends or is skipped is not the end of the
				// playback, so it reports only when the player is closed during it.
				if (!this.resultReported && (!this.playingAd || this.stopped)) {
					this.playerCallback.onPlaybackResult(this.playSucceeded, this.resultCode);
					this.resultReported = true;
				}

				// The resume point is saved in whole seconds, so 125500 ms becomes "125". Ads are
				// excluded because contentParams is null then.
				if (!this.playingAd && !this.errorOccurred) {
					this.contentParams.resumePoint = Integer.toString(this.currentPosition / 1000);
				}

				// While paused, the player is released synchronously under sPauseLock. Otherwise
				// the work goes to PlayerReleaseTask on a new thread.
				if (this.paused) {
					synchronized (sPauseLock) {
						this.releasePlayer();
					}
				} else {
					(new Thread(new PlayerReleaseTask(this))).start();
				}
			}

		}
	}

	/**
	 * Repeat calls do nothing, so endPlaybackSession runs once per stop.
	 */
	public void markStopped() {
		if (!this.stopped) {
			this.stopped = true;
			this.endPlaybackSession();
		}

	}

	/**
	 * From API 23 this returns right after the super call and leaves setup to onAttach(Context).
	 * Below 23 it sets the activity, AudioManager, result flag and noisy-audio filter itself.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		this.activity = activity;
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		this.resultReported = false;
		this.noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	}

	/**
	 * Caches the host activity and AudioManager and clears resultReported, so each attachment can
	 * report one playback result. It also builds the filter that onResume registers noisyReceiver
	 * with.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;
		this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
		this.resultReported = false;
		this.noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	}


	/**
	 * Clears the per-item state so the fragment can take another item. Views, handlers, timers,
	 * listeners, started and stopped are kept. resultCode becomes -1 here, but the constructor
	 * sets 0.
	 */
	public void resetState() {
		this.errorCount = 0;
		this.errorThreshold = 1;
		this.player = null;
		this.jsonParams = null;
		this.contentParams = null;
		this.contentId = null;
		this.contentTitle = null;
		this.duration = 0;
		this.startPosition = 0;
		this.hasProgress = false;
		this.savedContentParams = null;
		this.savedContentId = null;
		this.savedContentTitle = null;
		this.savedDuration = 0;
		this.savedStartPosition = 0;
		this.qualityList = null;
		this.audioList = null;
		this.nativeAudioName = null;
		this.selectedSubtitle = null;
		this.rendererName = null;
		this.controlsLocked = false;
		this.resultReported = false;
		this.errorOccurred = false;
		this.currentPosition = 0;
		this.seekPosition = 0;
		this.alertDialog = null;
		this.connectStatus = 0;
		this.restartCount = 0;
		this.errorLog.clear();
		this.playSucceeded = false;
		this.mobileConnection = false;
		this.resultReported = false;
		restartPending = false;
		this.stopRequested = false;
		this.controlsVisible = true;
		this.resultCode = -1;
		this.shareMode = 1;
		this.shareCtrlType = 0;
		this.playingAd = false;
		this.mState = 1;
	}

	public boolean isStarted() {
		return this.started;
	}

	public boolean isActive() { return isStarted(); }

	/**
	 * Clearing stopped lets loadMedia and onPlayerStateChanged act again. startTime and endTime
	 * are the session timestamps.
	 */
	public void startPlayback() {
		this.startTime = new Date();
		this.endTime = null;
		this.stopped = false;
		this.startPlaybackSession();
	}

	public void setPlayerCallback(PlayerCallback callback) {
		this.playerCallback = callback;
	}

	/**
	 * Builds the main player for the current connectStatus. Controls are reset first even when no
	 * player results. A prohibited item on status 2 or 3 shows a message: with mobileConnection it
	 * also sets errorOccurred and links the FAQ URL, and otherwise it shows a tuner or recording
	 * message with the help URL.
	 */
	public void startMainPlayer() {
		this.setupControlsForPlayback();
		PlayerController player;
		switch (this.connectStatus) {
			case 1:
				player = new PlayerController((MOJApplication) this.getActivity().getApplication(), 0, this.contentParams);
				break;

			case 2:
				if (this.playbackProhibited) {
					String errorMessage;
					String linkTitle;
					String url;
					if (this.mobileConnection) {
						this.errorLog.add("[F]");
						this.errorOccurred = true;
						errorMessage = this.getResources().getString(R.string.error_message_mobile_and_device_err);
						linkTitle = this.getResources().getString(R.string.link_to_more_detail);
						url = this.getFaqUrl();
					} else {
						if (this.contentParams.contentSourceType.equals("tuner")) {
							errorMessage = this.getResources().getString(R.string.error_message_p2p_bc_prohibited);
						} else {
							errorMessage = this.getResources().getString(R.string.error_message_p2p_rec_prohibited);
						}

						linkTitle = this.getResources().getString(R.string.link_to_more_detail);
						url = this.getHelpUrl();
					}

					this.showErrorMessage(errorMessage, linkTitle, url);
				}
				// Status 2 never builds a player, whether or not a message was shown.
				return;

			case 3:
				if (this.playbackProhibited) {
					String errorMessage;
					String linkTitle;
					String url;
					if (this.mobileConnection) {
						this.errorLog.add("[E]");
						this.errorOccurred = true;
						errorMessage = this.getResources().getString(R.string.error_message_mobile_and_device_err);
						linkTitle = this.getResources().getString(R.string.link_to_more_detail);
						url = this.getFaqUrl();
					} else {
						if (this.contentParams.contentSourceType.equals("tuner")) {
							errorMessage = this.getResources().getString(R.string.error_message_p2p_bc_prohibited);
						} else {
							errorMessage = this.getResources().getString(R.string.error_message_p2p_rec_prohibited);
						}
						linkTitle = this.getResources().getString(R.string.link_to_more_detail);

						url = this.getHelpUrl();
					}

					this.showErrorMessage(errorMessage, linkTitle, url);
					return;
				}
				player = new PlayerController((MOJApplication) this.getActivity().getApplication(), 1, this.contentParams);
				break;

			// Status 4 counts failed attempts. Once errorCount reaches errorThreshold, the error
			// HTML is sent and errorOccurred blocks later session restarts. connectMessage must be
			// non-null here.
			case 4:
				++this.errorCount;
				if (this.errorCount >= this.errorThreshold) {
					String errorMessage;
					String linkTitle;
					String url;
					Message msg;
					// A message beginning with 4026 selects the NAT-type text and the P2P FAQ
					// link. Anything else gets the generic text. Each case adds its own tag to
					// errorLog.
					if (this.connectMessage.startsWith("4026")) {
						url = UrlConstants.getFaqP2pErrorUrl();
						linkTitle = this.getResources().getString(R.string.link_to_more_detail);
						errorMessage = this.getResources().getString(R.string.error_message_nat_type_error);
						this.errorLog.add("[D]");
					} else {
						url = this.getFaqUrl();
						linkTitle = this.getResources().getString(R.string.error_message_more_info);
						errorMessage = this.getResources().getString(R.string.error_message_mobile_and_device_err);
						this.errorLog.add("[A]");
					}

					// Builds the same markup as extractErrorMessage, but sets errorOccurred before
					// the message is queued.
					msg = Message.obtain();
					errorMessage = errorMessage + "<BR> <a href=";
					errorMessage = errorMessage + url;
					errorMessage = errorMessage + ">";
					errorMessage = errorMessage + linkTitle;
					errorMessage = errorMessage + "</a>";
					msg.obj = errorMessage;
					this.errorOccurred = true;
					this.errorHandler.sendMessage(msg);
				}
				return;

			default:
				return;
		}

		// State 2 and the connectCount snapshot must be set before the start thread runs, because
		// surfaceCreated checks both.
		this.player = player;
		this.player.setProgressListener(this);
		this.mState = 2;
		this.errorCount = 0;
		this.startedConnectCount = this.connectCount;
		(new Thread(new PlaybackStartTask(this))).start();
	}

	/**
	 * Resets the bars for main content. With a known duration, the seek bar and transport buttons
	 * appear greyed and disabled until playback starts. With duration 0 they are hidden and
	 * disabled, and the play control area is removed.
	 */
	private void setupControlsForPlayback() {
		this.doneButton.setEnabled(true);
		this.doneButton.setColorFilter(null);

		this.doneButton.setEnabled(true);
		if (this.duration != 0) {
			TextView durationText = (TextView) getView().findViewById(R.id.duration);
			durationText.setText(Utils.formatDuration(this.duration * 1000));
			durationText.setVisibility(View.VISIBLE);

			this.seekBar.setMax(this.duration * 1000);
			this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
			this.seekBar.setOnTouchListener(this);
			this.seekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mediaplayer_seekbar_grayout));
			this.seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.nob_ply_d));
			this.seekBar.setVisibility(View.VISIBLE);
			this.seekBar.setEnabled(false);
			// When earlier progress exists, the seek bar and time text keep their last values
			// across a reload instead of going back to 0.
			if (!this.hasProgress) {
				this.seekBar.setProgress(0);
				this.playTimeText.setVisibility(View.INVISIBLE);
			}

			this.secondarySeekBar.setMax(this.duration * 1000);
			this.secondarySeekBar.setVisibility(View.GONE);
			this.playButton.setOnClickListener(this);
			this.playButton.setVisibility(View.VISIBLE);
			this.playButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.playButton.setEnabled(false);
			this.pauseButton.setOnClickListener(this);
			this.pauseButton.setVisibility(View.GONE);
			this.chapterBackButton.setOnClickListener(this);
			this.chapterSkipButton.setOnClickListener(this);
			this.playBackButton.setOnClickListener(this);
			this.playSkipButton.setOnClickListener(this);
			this.updateSettingButtons(this.DISABLE);
			this.playControlArea.setVisibility(View.VISIBLE);
		} else {
			((TextView) getView().findViewById(R.id.duration)).setVisibility(View.INVISIBLE);
			this.seekBar.setVisibility(View.INVISIBLE);
			this.seekBar.setEnabled(false);
			this.playTimeText.setVisibility(View.INVISIBLE);
			this.secondarySeekBar.setVisibility(View.GONE);
			this.playButton.setVisibility(View.INVISIBLE);
			this.playButton.setEnabled(false);
			this.pauseButton.setVisibility(View.GONE);
			this.pauseButton.setEnabled(false);
			this.chapterBackButton.setVisibility(View.INVISIBLE);
			this.chapterBackButton.setEnabled(false);
			this.chapterSkipButton.setVisibility(View.INVISIBLE);
			this.chapterSkipButton.setEnabled(false);
			this.playBackButton.setVisibility(View.INVISIBLE);
			this.playBackButton.setEnabled(false);
			this.playSkipButton.setVisibility(View.INVISIBLE);
			this.playSkipButton.setEnabled(false);
			this.playControlArea.setVisibility(View.GONE);
		}

		this.settingButton.setOnClickListener(this);
		this.overflowButton.setOnClickListener(this);
		// The setting button is enabled only for connection states 1 and 3. The overflow button
		// also needs hasSwipeControls to be true.
		if (!(this.connectStatus == 1 || this.connectStatus == 3)) {
			this.settingButton.setVisibility(View.VISIBLE);
			this.settingButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.settingButton.setEnabled(false);
			this.overflowButton.setVisibility(View.VISIBLE);
			this.overflowButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
			this.overflowButton.setEnabled(false);
		} else {
			this.settingButton.setVisibility(View.VISIBLE);
			this.settingButton.setColorFilter(null);
			this.settingButton.setEnabled(true);
			if (this.hasSwipeControls()) {
				this.overflowButton.setVisibility(View.VISIBLE);
				this.overflowButton.setColorFilter(null);
				this.overflowButton.setEnabled(true);
			} else {
				this.overflowButton.setVisibility(View.VISIBLE);
				this.overflowButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
				this.overflowButton.setEnabled(false);
			}
		}

		this.skipAdButton.setOnClickListener(null);
		this.skipAdButton.setVisibility(View.GONE);
		this.skipAdButton.setEnabled(false);

		this.skipAdCountText.setOnClickListener(null);
		this.skipAdCountText.setVisibility(View.GONE);
		this.skipAdCountText.setEnabled(false);

		this.titleText.setText(this.contentTitle);

		this.volumeBar.setOnTouchListener(this);
		setupVolumeBar(this.volumeBar);
		this.showControls();

		// In main playback, touches go to the swipe area. startAdPlayer does the opposite for ads,
		// so the surface toggles the controls.
		this.swipeArea.setOnTouchListener(this);
		this.surfaceArea.setOnTouchListener(null);
		restartPending = false;
	}

	/**
	 * In landscape any pending hide task is dropped because the bars are already down.
	 */
	final void hideControls() {
		this.controlsVisible = false;
		this.upperControlBar.setVisibility(View.GONE);
		this.lowerControlBar.setVisibility(View.GONE);
		if (!((MOJApplication) activity.getApplication()).isPortrait()) {
			this.cancelHideTask();
		}
	}

	/**
	 * Removes message 1 from the poll and UI handlers so periodic updates stop before the
	 * teardown. It then unlocks orientation and lets the screen sleep again.
	 */
	private void endPlaybackSession() {
		this.pollHandler.removeMessages(1);
		this.uiHandler.removeMessages(1);
		this.onPlayerStopped();
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Some views come from this fragment's layout and others from the activity's layout. The order
	 * matters: updateSettingButtons needs the four skip buttons found just above it. hideTimer is
	 * created only once and reused across recreations. The dialogs and swipeAndShareView that
	 * later methods use without null checks are set here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.surfaceArea = getView().findViewById(R.id.player_surfaceview_area);
		this.upperControlBar = getView().findViewById(R.id.upper_controlbar);
		this.lowerControlBar = getView().findViewById(R.id.lower_controlbar);
		this.doneButton = this.activity.findViewById(R.id.player_done_button);
		this.doneButton.setOnClickListener(this);

		this.seekBar = getView().findViewById(R.id.player_seekbar);
		this.secondarySeekBar = getView().findViewById(R.id.player_seekbar_secondary);
		this.playButton = this.activity.findViewById(R.id.player_play_button);
		this.pauseButton = this.activity.findViewById(R.id.player_pause_button);
		this.chapterBackButton = this.activity.findViewById(R.id.chapter_back);
		this.chapterSkipButton = this.activity.findViewById(R.id.chapter_skip);
		this.scrubTime = getView().findViewById(R.id.scrub_time);
		this.settingButton = this.activity.findViewById(R.id.player_setting_button);
		this.titleText = this.activity.findViewById(R.id.player_title);
		this.volumeBar = this.activity.findViewById(R.id.player_volumebar);
		this.playTimeText = getView().findViewById(R.id.player_play_time);
		this.playBackButton = this.activity.findViewById(R.id.play_back);
		this.playSkipButton = this.activity.findViewById(R.id.play_skip);

		this.playControlArea = this.activity.findViewById(R.id.play_controle_area);

		this.overflowButton = this.activity.findViewById(R.id.player_overflow);
		(this.playSkipButton).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_skip_next_60sec));
		this.updateSettingButtons(this.DISABLE);
		this.skipAdCountText = getView().findViewById(R.id.player_skip_ad_count);
		this.skipAdButton = getView().findViewById(R.id.player_skip_ad_button);
		if (this.hideTimer == null) {
			this.hideTimer = new Timer();
		}
		this.qualityDialog = new PictureQualityDialog();
		this.digitalOutDialog = new DigitalOutDetectDialog(this.activity);
		this.overflowDialog = new OverflowDialogFragment();
		this.swipeAndShareView = this.activity.findViewById(R.id.swipe_and_share_view_on_player);
		this.swipeAndShareView.setActivity(this.activity);
		this.swipeAndShareView.setEventListener(this.swipeListener);
		this.swipeArea = this.activity.findViewById(R.id.player_swipe_area);
		this.performanceMonitor = this.activity.findViewById(R.id.performance_monitor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is also the view whose system UI flags the apply methods change.
		this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_mediaplayer_rec,
				container, false);
		return this.rootLayout;
	}

	/**
	 * Sets the defaults: a 10 s back skip, a 60 s forward skip, a 5 s resume margin, and 400 ms
	 * and 1000 ms press timers. It creates every listener and handler once. The no-argument
	 * Handler constructors bind to the Looper of the thread that constructs the fragment.
	 */
	public MediaPlayerFragment() {
		this.faqRvRestUrl = "https://cloud.example/pmc/faq_rvrest";
		this.DISABLE = "DISABLE";
		this.ENABLE = "ENABLE";
		this.activity = null;
		this.started = false;
		this.stopped = false;
		this.paused = false;
		this.stopRequested = false;
		this.loadReady = true;
		this.loadPending = false;
		this.playerCallback = null;
		this.surfaceArea = null;
		this.upperControlBar = null;
		this.lowerControlBar = null;
		this.doneButton = null;
		this.seekBar = null;
		this.secondarySeekBar = null;
		this.playButton = null;
		this.pauseButton = null;
		this.chapterBackButton = null;
		this.chapterSkipButton = null;
		this.playBackButton = null;
		this.playSkipButton = null;
		this.playControlArea = null;
		this.scrubTime = null;
		this.settingButton = null;
		this.titleText = null;
		this.volumeBar = null;
		this.playTimeText = null;
		this.skipAdCountText = null;
		this.skipAdButton = null;
		this.hideTimer = null;
		this.qualityDialog = null;
		this.digitalOutDialog = null;
		this.overflowButton = null;
		this.overflowDialog = null;
		this.pendingReload = false;
		this.pendingRefresh = false;
		this.pendingWebReset = false;
		this.connectStatus = 0;
		this.connectMessage = null;
		this.connectCount = 0;
		this.startedConnectCount = 0;
		this.errorCount = 0;
		this.errorThreshold = 1;
		this.player = null;
		this.jsonParams = null;
		this.contentParams = null;
		this.contentId = null;
		this.contentTitle = null;
		this.duration = 0;
		this.startPosition = 0;
		this.hasProgress = false;
		this.savedContentParams = null;
		this.savedContentId = null;
		this.savedContentTitle = null;
		this.savedDuration = 0;
		this.savedStartPosition = 0;
		this.qualityList = null;
		this.audioList = null;
		this.nativeAudioName = null;
		this.selectedSubtitle = null;
		this.rendererName = null;
		this.chapterList = null;
		this.controlsLocked = false;
		this.errorOccurred = false;
		this.resultReported = false;
		this.currentPosition = 0;
		this.seekPosition = 0;
		this.alertDialog = null;
		// Every SurfaceView's holder callback is this fragment.
		this.surfaceCallback = this;
		this.surfaceView = null;
		this.playingAd = false;
		this.adSkipOffset = 0;
		this.adContentId = null;
		this.adTitle = null;
		this.adDuration = 0;
		this.noChapterIndex = -1;
		this.backSkipMs = 10000;
		this.skipIntervalMs = 30000;
		this.forwardSkipMs = 60000;
		this.resumeMarginSeconds = 5;
		this.controlsVisible = true;
		this.noisyFilter = null;
		this.restartCount = 0;
		this.playSucceeded = false;
		this.mobileConnection = false;
		this.restartPending = false;
		this.playbackProhibited = false;
		this.restartOnResume = false;
		this.errorLog = new ArrayList<>();
		this.resultCode = 0;
		this.startTime = null;
		this.endTime = null;
		this.performanceMonitor = null;
		this.monitorState = 0;
		this.mState = 1;
		this.selectedQualityKey = "SELECTEDQUALITY";
		this.shareMode = 1;
		this.shareCtrlType = 0;
		this.swipeListener = new PlayerSwipeListener(this);
		this.noisyReceiver = new NoisyReceiver(this);
		this.readyHandler = new ReadyHandler(this);
		this.uiHandler = new PlayerUiHandler(this);
		this.mainHandler = new Handler();
		this.completionListener = new PlayerCompletionListener(this);
		this.infoListener = new PlayerInfoListener(this);
		this.preparedListener = new PlayerPreparedListener(this);
		this.pollHandler = new PollHandler(this);
		this.progressHandler = new PlaybackProgressHandler(this);
		this.seekBarListener = new SeekBarChangeListener(this);
		this.errorListener = new PlayerErrorListener(this);
		this.statusListener = new PlayerDataListener(this);
		this.moviePlayerErrorListener = new PlaybackErrorListener(this);
		this.errorHandler = new ErrorListDialogHandler(this);
		this.stoppedHandler = new PlaybackStoppedHandler(this);
		this.swipeViewTimer = null;
		this.orientationTimer = null;
		this.orientationDelay = 400;
		this.swipeViewDelay = 1000;
		this.hideHandler = new HideControlsHandler(this);
		this.restartHandler = new ConnectResultHandler(this);
		this.systemUiListener = new SystemUiVisibilityListener(this);
	}

	/**
	 * With status true, the digital-out dialog is shown without its OK button and playback is
	 * stopped. With false, an already shown dialog gets its OK button back, and
	 * ReturnClickListener handles the press.
	 */
	public void showMenu(boolean status) {
		if (status) {
			this.digitalOutDialog.hideOkButton();
			if (!this.digitalOutDialog.isShowing()) {
				this.digitalOutDialog.show();
				this.digitalOutDialog.setOkClickListener(new ReturnClickListener(this));
			}

			this.onPlayerStopped();
		} else if (this.digitalOutDialog.isShowing()) {
			this.digitalOutDialog.showOkButton();
		}

	}

	/**
	 * Runs its body at most once per player, because of the mState 6 check under sStopLock. For
	 * main content the resume position is reported only if the connection did not change since
	 * startMainPlayer and no error occurred. The listeners are cleared before stop, reset and
	 * release, so no player callbacks reach the fragment during the teardown.
	 */
	final void releasePlayer() {
		synchronized (MediaPlayerFragment.sStopLock) {
			if (this.mState == 6) {
				return;
			}

			if (!this.playingAd) {
				if (this.startedConnectCount == this.connectCount && !this.errorOccurred) {
					this.reportResumePosition();
				}

				this.playerCallback.onPlayerReleased();
			}

			if (this.player != null) {
				this.player.setCompletionListener(null);
				this.player.setInfoListener(null);
				this.player.setPreparedListener(null);
				this.player.setErrorListener(null);
				this.player.setStatusListener(null);
				this.player.setDmpErrorListener(null);
				// The display is detached only when the application does not report ready.
				// surfaceDestroyed applies the same rule.
				if (!((MOJApplication) this.activity.getApplication()).isReady()) {
					this.player.setDisplay(null);
				}

				this.player.stopPlayback(this.currentPosition);
				this.player.reset();
				this.player.release();
				this.player = null;
			}

			if (this.pendingReload) {
				this.pendingReload = false;
			}

			if (this.pendingRefresh) {
				this.pendingRefresh = false;
			}

			if (this.pendingWebReset) {
				this.pendingWebReset = false;
			}

			// readyHandler is always told that the release is done. stoppedHandler is told as well
			// when the session was stopped.
			this.readyHandler.sendEmptyMessage(1);
			if (this.stopped) {
				this.stoppedHandler.sendEmptyMessage(1);
			}

			this.mState = 6;
		}
	}

	/**
	 * The noisy-audio receiver is registered here and unregistered in onPause, so the two calls
	 * stay paired. A session that was started and not stopped resumes through
	 * startPlaybackSession.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.activity.registerReceiver(this.noisyReceiver, this.noisyFilter);
		this.paused = false;
		if (!this.stopped && this.started) {
			this.startPlaybackSession();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.cancelTimers();
		this.showControls();
		this.swipeAndShareView.dismiss();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.surfaceArea.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
		} else {
			this.surfaceArea.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		this.activity.unregisterReceiver(this.noisyReceiver);
		this.paused = true;
		if (this.started) {
			if (this.alertDialog != null && this.alertDialog.isShowing()) {
				this.alertDialog.cancel();
				this.alertDialog = null;
				this.stopped = true;
			}

			this.endPlaybackSession();
		}
	}

	@Override
	public void onClick(View view) {
		Thread thread;
		switch (view.getId()) {
			case R.id.chapter_back: {
				int previousPos = this.currentPosition;
				if (this.chapterList != null) {
					// findDmpChapterTime is given direction 1 for back and 0 for forward, the
					// position in seconds and the chapter list. Its result is treated as seconds.
					// A missing chapter list or a noChapterIndex result leaves playback alone.
					int chapterPos = ((MOJApplication) this.activity.getApplication()).getDlnaManager()
							.findDmpChapterTime(1, this.currentPosition / 1000, this.chapterList);
					if (chapterPos == this.noChapterIndex) {
						return;
					}
					this.currentPosition = chapterPos * 1000;
					this.prepareSeek();
					thread = new Thread(new ChapterBackSeekRunnable(this, previousPos));
					break;
				}
				return;
			}
			case R.id.chapter_skip: {
				int previousPos = this.currentPosition;
				if (this.chapterList != null) {
					int chapterPos = ((MOJApplication) this.activity.getApplication()).getDlnaManager()
							.findDmpChapterTime(0, this.currentPosition / 1000, this.chapterList);
					if (chapterPos == this.noChapterIndex) {
						return;
					}
					// A chapter result of 3 is also ignored.
					if (chapterPos == 3) {
						return;
					}
					this.currentPosition = chapterPos * 1000;
					this.prepareSeek();
					thread = new Thread(new ChapterSkipSeekRunnable(this, previousPos));
					break;
				}
				return;
			}
			case R.id.play_back: {
				int previousPos = this.currentPosition;
				this.mState = 2;
				this.surfaceArea.setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.player_loading_progress).setVisibility(View.VISIBLE);
				// The position is clamped at 0. For example, 7000 ms minus 10000 becomes 0, not
				// -3000.
				this.currentPosition -= this.backSkipMs;
				if (this.currentPosition < 0) {
					this.currentPosition = 0;
				}
				this.prepareSeek();
				thread = new Thread(new SkipBackSeekRunnable(this, previousPos));
				break;
			}
			case R.id.play_skip: {
				int previousPos = this.currentPosition;
				int newPos = this.forwardSkipMs + previousPos;
				// A skip past the end is ignored. With duration 600 s at 550000 ms, 610000 is more
				// than 600000, so nothing happens.
				if (newPos > this.duration * 1000) {
					return;
				}
				this.currentPosition = newPos;
				this.prepareSeek();
				thread = new Thread(new SkipForwardSeekRunnable(this, previousPos));
				break;
			}
			case R.id.player_done_button:
				if (this.playerCallback != null) {
					this.playerCallback.onCloseRequested();
				}
				return;
			case R.id.player_overflow:
				if (!this.overflowDialog.isDialogShown()) {
					this.overflowDialog.setTargetFragment(this, 0);
					this.overflowDialog.show(this.getFragmentManager(), null);
				}
				return;
			case R.id.player_pause_button:
				this.pauseButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.VISIBLE);
				// Pausing clears restartOnResume, so only connection changes that arrive while
				// paused trigger the restart on the next play.
				this.player.pausePlayback(this.currentPosition);
				this.mState = 4;
				this.restartOnResume = false;
				if (this.getActivity().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.scheduleHideControls();
				}
				return;
			case R.id.player_play_button:
				this.pauseButton.setVisibility(View.VISIBLE);
				this.playButton.setVisibility(View.GONE);
				this.player.startPlayback(this.currentPosition);
				this.mState = 3;
				if (this.getActivity().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.scheduleHideControls();
				}
				// A restart deferred by onPlayerStateChanged during the pause runs now.
				if (this.restartOnResume) {
					this.restartOnResume = false;
					this.requestRestart();
				}
				return;
			case R.id.player_setting_button:
				if (!this.qualityDialog.isShowing()) {
					this.qualityDialog.setTargetFragment(this, 0);
					this.qualityDialog.show(this.getFragmentManager(), null);
				}
				return;
			case R.id.player_skip_ad_button:
				if (this.playingAd) {
					// The ad player is torn down first. switchToMainContent then restores the
					// parked main item and loads it.
					this.onPlayerStopped();
					this.switchToMainContent();
				}
				return;
			default:
				return;
		}
		thread.start();
	}

	/**
	 * Raises the music stream by one step with no system UI, and re-shows the bars. It returns
	 * whether the level actually changed. At maximum it returns true without changing anything.
	 */
	public boolean increaseVolume() {
		int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume < maxVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
			int newVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			this.showControls();
			return newVolume != currentVolume;
		} else {
			this.showControls();
			return true;
		}
	}

	/**
	 * Lowers the volume one step unless it is already at 0, re-shows the bars, and always returns
	 * true.
	 */
	public boolean decreaseVolume() {
		int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume > 0) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
		}

		this.showControls();
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only a surface created for a new player (state 2, set by startAdPlayer, prepareSeek and
		// startMainPlayer) is used. Other surface events are ignored.
		if (this.mState == 2) {
			// the connection state changed while the surface was being created
			if (!this.playingAd && this.startedConnectCount != this.connectCount) {
				this.requestRestart();
			} else {
				this.player.setDisplay(holder);
				this.player.setCompletionListener(this.completionListener);
				this.player.setInfoListener(this.infoListener);
				this.player.setPreparedListener(this.preparedListener);
				if (!this.playingAd) {
					this.player.setErrorListener(this.errorListener);
					this.player.setStatusListener(this.statusListener);
					this.player.setDmpErrorListener(this.moviePlayerErrorListener);
				}

				(new Thread(new PlaybackResumeTask(this))).start();
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!((MOJApplication) this.activity.getApplication()).isReady()) {
			if (this.player != null) {
				this.player.setDisplay(null);
			}
		}
	}


	/**
	 * Runs on hideTimer's thread and only posts a message carrying Boolean true to hideHandler,
	 * which runs the hide on that handler's thread.
	 */
	public class HideControlsTask extends TimerTask {

		public HideControlsTask() {
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.obj = Boolean.valueOf(true);
			MediaPlayerFragment.this.hideHandler.sendMessage(msg);
		}
	}
}
