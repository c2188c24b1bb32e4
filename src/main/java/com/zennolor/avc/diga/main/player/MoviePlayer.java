/*
 * Plays a DLNA stream through an ExoPlayerHolder session while presenting the MediaPlayer
 * interface. setDataSource asks the DLNA manager to start TS streaming and keeps the returned URL;
 * prepareAsync posts PrepareTask to the main thread, which builds the session and starts
 * SurfaceStartTask to wait for the DMP, attach the surface and prepare. Session callbacks are
 * translated into MediaPlayer-style prepared, completion and error listener calls. The static LOCK
 * guards the session and the listeners across the main, worker and callback threads, and stopped
 * cuts the chain short at each step.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.util.DebugLog;

public class MoviePlayer extends MoviePlayerBase implements ExoPlayerHolder.PlayerEventListener {
    /**
     * Static, so it is shared by every instance and by PrepareTask and SurfaceStartTask.
     */
    static final Object LOCK = new Object();
    private static final String LOG_TAG = "e";

    MoviePlayer self = this;

    Context appContext = null;

    /**
     * Null until startDmpTsStreaming succeeds; PrepareTask does nothing while it is null.
     */
    String resolvedUrl = null;

    /**
     * Last seekTo target, added to the session position in getCurrentPosition.
     */
    private int basePosition = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    ExoPlayerHolder session = null;
    private boolean surfaceDetached = false;
    private OnPreparedListener preparedListener = null;
    private OnCompletionListener completionListener = null;
    private OnErrorListener onErrorListener = null;
    SurfaceHolder surfaceHolder = null;

    /**
     * Last state from onPlayerStateChanged; it starts at 1, and 3 is the only value isPlaying
     * treats as playing.
     */
    private int playState = 1;

    /**
     * Once stop() sets it, setDataSource, PrepareTask, SurfaceStartTask and onPlayerStateChanged
     * all bail out.
     */
    boolean stopped = false;

    /**
     * Set only after openDtcpDmp succeeds; tells release to call closeDtcpDmp.
     */
    private boolean dmpConnected = false;
    /**
     * Set by every openSource call; tells release to call terminateDmp.
     */
    private boolean dmpSourceOpened = false;

    /**
     * Builds a fresh main-looper Handler on each call; tasks posted this way run in posting order
     * on the main thread.
     */
    private void postToMainThread(Runnable task) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * The source counts as opened even when requestFlag is false, so release still calls terminateDmp.
     * The result is -1 when nothing is requested, and dmpConnected is set only for a result of 0
     * or more.
     */
    @Override
    public int openSource(boolean requestFlag, String modeUri, String streamUri) {
        dmpManager.initDmp();
        dmpSourceOpened = true;
        int ret = -1;
        if (requestFlag) {
            ret = dmpManager.openDtcpDmp(modeUri, streamUri);
            if (ret >= 0) {
                dmpConnected = true;
            }
        }

        return ret;
    }

    @Override
    public int getBasePosition() {
        return basePosition;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void syncPosition(long position) {
        synchronized (LOCK) {
            if (session != null) {
                session.syncPosition(position);
            }
        }
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        appContext = context;
    }

    /**
     * Any session exception is reported as what 1 (MediaPlayer.MEDIA_ERROR_UNKNOWN) with extra 0.
     */
    @Override
    public void onError(Exception e) {
        DebugLog.logInfo(LOG_TAG, "onError " + e);

        synchronized (LOCK) {
            if (onErrorListener != null) {
                onErrorListener.onError(self, 1, 0);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean shouldPlayWhenReady, int state) {
        // After stop, state changes are ignored and playState keeps its last value.
        if (stopped) {
            return;
        }
        playState = state;
        // 2: prepared, 4: playback ended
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
        default:
            break;
        }
    }

    /**
     * Example: after seekTo(60000), a session position of 5000 reports 65000; before PrepareTask
     * creates the session the result is 0.
     */
    @Override
    public int getCurrentPosition() {
        synchronized (LOCK) {
            if (session != null) {
                return basePosition + (int) session.getCurrentPosition();
            }
            return 0;
        }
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

    /**
     * Pauses only the session; unlike start, it leaves the DMP running.
     */
    @Override
    public void pause() {
        synchronized (LOCK) {
            if (session != null) {
                session.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Returns at once; the prepared listener fires later, when the session reports state 2.
     */
    @Override
    public void prepareAsync() {
        postToMainThread(new PrepareTask(this));
    }

    /**
     * releaseDmp always runs first. The encoder and DMP-pause steps run only when flagged, and their
     * flags are cleared, so a repeat call only stops the DMP.
     */
    @Override
    public void release() {
        synchronized (LOCK) {
            dmpManager.releaseDmp();
            // closeDtcpDmp only follows an openDtcpDmp that returned 0 or more.
            if (dmpConnected) {
                dmpManager.closeDtcpDmp();
                dmpConnected = false;
            }
            // terminateDmp pairs with the initDmp in openSource, which sets this flag even when
            // nothing was requested.
            if (dmpSourceOpened) {
                dmpManager.terminateDmp();
                dmpSourceOpened = false;
            }
        }
        super.release();
    }

    @Override
    public void reset() {
    }

    /**
     * Seeks the DMP stream, not the session, and records the target as the base for
     * getCurrentPosition.
     */
    @Override
    public void seekTo(int position) {
        synchronized (LOCK) {
            basePosition = position;
            dmpManager.seekDmp(position);
        }
    }

    @Override
    public void setDataSource(String path) {
        synchronized (LOCK) {
            if (stopped) {
                return;
            }
            String ret = dmpManager.startDmpTsStreaming(path, "");
            // On failure resolvedUrl stays null, and a status of value 1 goes out through
            // dispatchEvent, with the failed step in the current-time slot and the error code in
            // the total-time slot.
            if (ret == null) {
                int count = dmpManager.getDmpFailedStep();
                int index = dmpManager.getDmpErrorCode();
                DmpPlaybackStatus status = new DmpPlaybackStatus();
                status.setValue(1);
                status.setCurrentTime(count);
                status.setTotalTime(index);
                dispatchEvent(status);
                return;
            }
            resolvedUrl = ret;
        }
    }

    /**
     * Works before or after the session exists; SurfaceStartTask applies the stored holder once
     * the DMP is ready.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        synchronized (LOCK) {
            surfaceHolder = sh;
            surfaceDetached = surfaceHolder == null;
            if (session != null) {
                if (surfaceHolder != null) {
                    session.setSurface(surfaceHolder.getSurface());
                } else {
                    session.setSurface(null);
                }
            }
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * resumeDmp runs even when no session exists yet.
     */
    @Override
    public void start() {
        synchronized (LOCK) {
            if (session != null) {
                session.setPlayWhenReady(true);
            }
            dmpManager.resumeDmp();
        }
    }

    @Override
    public void stop() {
        // Set before taking LOCK, so a task that acquires the lock after this call completes sees
        // it and bails out.
        stopped = true;
        synchronized (LOCK) {
            dmpManager.stopDmp();
            if (session != null) {
                session.release();
            }
        }
    }
}
