package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import c.a.a.a.G;
import c.a.a.a.I;
import c.a.a.a.e_2;
import c.a.a.a.f_2;
import c.a.a.a.h_2;
import c.a.a.a.i.F;
import c.a.a.a.y;

import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the player object built in the constructor and relays state, video size and error callbacks
 * to the registered PlayerEventListeners.
 */
public class ExoPlayerHolder implements y.a_2, c.a.a.a.n.j, c.a.a.a.l.y<c.a.a.a.l.g> {
	
	public static int MODE_DEFAULT = 0;
	public static int MODE_STREAM = 1;
	
	private int playbackState;
    private boolean playWhenReady;
    
    private int mode = MODE_DEFAULT;
    private Context context;
    private c.a.a.a.k.d trackSelector;
    private c.a.a.a.k.d.c_2 trackSelectorParams;
    
    private G exoPlayer;
    private Surface surface;
    /**
     * Copy-on-write lets callbacks iterate while listeners are added from another thread.
     */
    private CopyOnWriteArrayList<PlayerEventListener> listeners;
    /**
     * Static, so one instance is shared by all holders' track selectors.
     */
    private static final c.a.a.a.l.m bandwidthMeter = new c.a.a.a.l.m();
    private c.a.a.a.l.g.a_2 dataSourceFactory;
    private c.a.a.a.i.n mediaSource;
    
    public ExoPlayerHolder(Context context, int mode) {
        this.context = context;
        listeners = new CopyOnWriteArrayList<>();
        
        e_2 renderersFactory = new e_2(context, 0);
        trackSelectorParams = new c.a.a.a.k.d.d_2().a();

        c.a.a.a.k.a_2.a_3 bandwidthFactory = new c.a.a.a.k.a_2.a_3(bandwidthMeter);
        trackSelector = new c.a.a.a.k.d(bandwidthFactory);
        trackSelector.a(trackSelectorParams);

        this.mode = mode;
        exoPlayer = h_2.a(renderersFactory, trackSelector);
        exoPlayer.a((y.a_2) this);
        exoPlayer.a((c.a.a.a.n.j) this);
    }
    
    /**
     * Listeners are notified only when either value differs from the last notified pair; repeated
     * identical reports are dropped.
     */
    private void notifyStateChanged() {
        boolean playWhenReady = exoPlayer.a();
        int playbackState = exoPlayer.f();
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }
	
    public interface PlayerEventListener {

		void onVideoSizeChanged(int width, int height, int widthPixelDensity,
				float heightPixelDensity);

		void onError(Exception ex);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
	@Override
	public void a() {
		
	}
	
	@Override
	public void a(F trackGroups, c.a.a.a.k.j trackSelections) {
		
	}
	
	@Override 
	public void a(I timeline, Object manifest, int reason) {
		
	}
	
	@Override
    public void a(boolean enabled) {
    	
    }
	
	@Override 
	public void a(boolean playWhenReady, int playbackState) {
		// The arguments are ignored; notifyStateChanged reads both values back from the player.
		notifyStateChanged();
	}
	
	@Override
	public void a(int width, int height, int widthPixelDensity,
			float heightPixelDensity) {
		for (PlayerEventListener listener : listeners) {
			listener.onVideoSizeChanged(width, height, widthPixelDensity, heightPixelDensity);
		}
	}
	
    @Override
	public void b(int repeatMode) {
		
	}
    
    @Override
    public void b() {

    }
    
    @Override
	public void a(c.a.a.a.x parameters) {
		
	}
    
    @Override
    public void a(c.a.a.a.l.g source) {

    }
    
    @Override
    public void a(c.a.a.a.l.g mediaPeriodId, int  windowId) {
    	
    }
	
	@Override
	public void a(c.a.a.a.l.g mediaPeriodId, c.a.a.a.l.j info) {
		
	}
	
    @Override
    public void a(f_2 error) {
        // The cause is logged only when present, but listeners receive the error in every case.
        if (error != null && error.getCause() != null) {
            DebugLog.logDebug(ExoPlayerHolder.class.getSimpleName(), error.getCause().getMessage());
        }
        for (PlayerEventListener listener : listeners) {
            listener.onError(error);
        }
    }
    
    public void syncPosition(long time) {
		exoPlayer.a(time);
	}

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (this.surface != null) {
        	exoPlayer.a(this.surface);
        } else {
        	exoPlayer.i();
        }
    }
    
    public void addListener(PlayerEventListener listener) {
    	// Duplicate registrations are ignored so each listener gets each event once.
    	if (listeners.contains(listener)) {
    		return;
    	}
    	listeners.add(listener);
    }
    
    protected void prepareSource(String uri) {
    	Uri audioUri = Uri.parse(uri);
    	String userAgent = Utils.getUserAgentSuffix(context);
    	dataSourceFactory = new c.a.a.a.l.o(context, userAgent, new c.a.a.a.l.m());
		// MODE_STREAM picks the first factory and any other mode the second. prepare uses
		// mediaSource, so this must run first.
		mediaSource = (mode == MODE_STREAM)
				?	new c.a.a.a.i.c.k.a_2(dataSourceFactory).a(audioUri)
				:	new c.a.a.a.i.l.a_2(dataSourceFactory).a(audioUri);
    }
    
    public void setPlayWhenReady(boolean enabled) {
    	exoPlayer.a(enabled);
    }
    
    public long getCurrentPosition() {
    	return exoPlayer.getCurrentPosition();
    }
    
    public void prepare() {
    	exoPlayer.a(mediaSource);
    	// Also reports state right after prepare; duplicates with the callback path are filtered
    	// by notifyStateChanged.
    	notifyStateChanged();
    }
    
    public void release() {
    	surface = null;
    	exoPlayer.release();
    }
}
