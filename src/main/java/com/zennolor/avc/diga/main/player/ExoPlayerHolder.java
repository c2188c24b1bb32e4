/*
 * Owns one ExoPlayer and turns its events into the narrower PlayerEventListener calls: state
 * changes are de-duplicated, while video size and errors are passed straight through. The player
 * is built with adaptive track selection, extension renderers off and the shared bandwidth meter,
 * and a handler on its application looper carries the calls that change it. prepareSource turns a
 * URI into an HLS or progressive source and must run before prepare; prepare, setSurface,
 * setPlayWhenReady and release queue their work on that handler in call order, while seeks and
 * position reads go straight to the player.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayerHolder implements Player.Listener {
	
	/**
	 * Mode values passed to the constructor and stored in mode.
	 */
	public static int MODE_DEFAULT = 0;
	public static int MODE_STREAM = 1;
	
	/**
	 * Last state pair sent to listeners; it starts at false and 0, and ExoPlayer states start at
	 * 1, so the first notification always goes out.
	 */
	private int playbackState;
    private boolean playWhenReady;
    
    private int mode = MODE_DEFAULT;
    private Context context;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParams;
    
    private ExoPlayer exoPlayer;
    private Surface surface;
    /**
     * Copy-on-write, so listeners can be added from another thread while a callback loop is
     * iterating.
     */
    private CopyOnWriteArrayList<PlayerEventListener> listeners;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    /**
     * The player may only be used on its application looper; calls that come from other threads
     * (SurfaceStartTask, SurfaceSetupTask, a seek's recreatePlayer) are posted here.
     */
    private Handler handler;
    
    public ExoPlayerHolder(Context context, int mode) {
        this.context = context;
        listeners = new CopyOnWriteArrayList<>();
        
        // With extension renderers off, only the built-in decoders are used.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        // Default parameters are built once and given to the selector right after it is
        // constructed.
        trackSelectorParams = new DefaultTrackSelector.Parameters.Builder(context).build();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParams);

        this.mode = mode;
        // The bandwidth meter is one instance shared by all holders' track selectors.
        exoPlayer = new ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(context))
                .build();
        exoPlayer.addListener(this);
        // Bound to the player's application looper, the thread the player must be used from.
        handler = new Handler(exoPlayer.getApplicationLooper());
    }
    
    private void notifyStateChanged() {
        // Reads both values back from the player, so the same check serves both listener callbacks
        // and prepare's direct call.
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = exoPlayer.getPlaybackState();
        // Example: stored (false, 1) and the player now at (false, 2) sends (false, 2) to every
        // listener and stores it; a repeat with the same values sends nothing.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }
	
    public interface PlayerEventListener {

		void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
				float pixelWidthHeightRatio);

		void onError(Exception ex);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
	
	@Override 
	public void onPlaybackStateChanged(int playbackState) {
		// The argument is ignored; notifyStateChanged reads both values back from the player.
		notifyStateChanged();
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		// Same check as for state changes; the reason is not used.
		notifyStateChanged();
	}
	
	@Override
	public void onVideoSizeChanged(VideoSize videoSize) {
		// Unpacks VideoSize into four arguments with no de-duplication, so every size event
		// reaches every listener.
		for (PlayerEventListener listener : listeners) {
			listener.onVideoSizeChanged(videoSize.width, videoSize.height,
					videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
		}
	}
	
    @Override
    public void onPlayerError(PlaybackException error) {
        // Only the cause's message is logged; listeners get the PlaybackException itself.
        if (error != null && error.getCause() != null) {
            DebugLog.logDebug(ExoPlayerHolder.class.getSimpleName(), error.getCause().getMessage());
        }
        for (PlayerEventListener listener : listeners) {
            listener.onError(error);
        }
    }
    
    public void syncPosition(long time) {
		// Called on the caller's thread and not posted, unlike the surface and play calls.
		exoPlayer.seekTo(time);
	}

    public void setSurface(Surface surface) {
        // The field is set now and read when the runnable runs, so if two calls queue before
        // either runs, both apply the later surface; release also nulls it, which makes any
        // still-queued setSurface clear the surface.
        this.surface = surface;
        handler.post(() -> {
        if (this.surface != null) {
        	exoPlayer.setVideoSurface(this.surface);
        } else {
        	exoPlayer.clearVideoSurface();
        }
        });
    }
    
    public void addListener(PlayerEventListener listener) {
    	// Adding the same listener twice is ignored, so it is called once per event.
    	if (listeners.contains(listener)) {
    		return;
    	}
    	listeners.add(listener);
    }
    
    protected void prepareSource(String uri) {
    	// A null uri fails with NullPointerException.
    	MediaItem mediaItem = MediaItem.fromUri(Uri.parse(uri));
    	// Every request, HLS segments included, carries this user agent; DefaultDataSource hands
    	// http and https URIs to the HTTP factory and handles local schemes itself.
    	String userAgent = Utils.getUserAgentSuffix(context);
    	dataSourceFactory = new DefaultDataSource.Factory(context,
    			new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
		// A playlist (.m3u8) picks the first factory and a single stream (.ts) the second; the
		// play method, not the player, decides which one the feed serves. prepare uses
		// mediaSource, so this must run first.
		mediaSource = uri.endsWith(".m3u8")
				?	new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
				:	new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }
    
    public void setPlayWhenReady(boolean enabled) {
    	// Posted, so it takes effect after any earlier posted prepare or surface change.
    	handler.post(() -> exoPlayer.setPlayWhenReady(enabled));
    }
    
    public long getCurrentPosition() {
    	return exoPlayer.getCurrentPosition();
    }
    
    public void prepare() {
    	handler.post(() -> {
    	// mediaSource is read when the runnable runs, so it uses the latest prepareSource
    	// completed before that moment.
    	exoPlayer.setMediaSource(mediaSource);
    	exoPlayer.prepare();
    	// Reports the state right after prepare, so listeners hear the change without waiting for
    	// onPlaybackStateChanged.
    	notifyStateChanged();
    	});
    }
    
    public void release() {
    	// The surface field is cleared at once; the player itself is released on its looper after
    	// everything already queued.
    	surface = null;
    	handler.post(() -> exoPlayer.release());
    }
}
