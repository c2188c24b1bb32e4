/*
 * Drives a one-second playback tick for MediaPlayerFragment while mState is 3 or 4. Each tick
 * reads the player position and updates the time label. Outside a drag it also updates the seek
 * bar, starts periodic SyncPositionTask threads, switches the ad skip controls and detects a stall
 * at the end of playback. The loop continues only by re-posting message 1, so a state change or a
 * stall return stops it.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

class PlaybackProgressHandler extends Handler {
    /**
     * count counts ticks for position syncs, stallCount counts ticks stalled near the end, and lastPosition
     * holds the previous tick's position.
     */
    int count = 0;
    int stallCount = 0;
    int lastPosition = 0;
    final MediaPlayerFragment owner;

    PlaybackProgressHandler(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((owner.mState == 3) || (owner.mState == 4)) {
            owner.currentPosition = owner.player.getCurrentPosition();

            owner.playTimeText.setText(Utils.formatDuration(owner.currentPosition));

            // renderingFlag is true while SeekBarChangeListener tracks a drag, so the seek bar
            // update, sync, ad and stall logic are all skipped then.
            if (!owner.renderingFlag) {
                owner.seekBar.setProgress(owner.currentPosition);
                if (!owner.playingAd) {
                    int syncInterval;
                    // The sync interval is counted in ticks: a "temp" source uses
                    // updateResumeInterval, where null means never sync, and every other source
                    // uses 5; a non-numeric value makes Integer.valueOf throw.
                    if ("temp".equals(owner.contentParams.contentSourceType)) {
                        if (owner.contentParams.updateResumeInterval != null) {
                            syncInterval = Integer.valueOf(owner.contentParams.updateResumeInterval);
                        } else {
                            syncInterval = 0;
                        }
                    } else {
                        syncInterval = 5;
                    }
                    // count > 0 skips the very first tick, so with an interval of 5 syncs fire on
                    // ticks 5, 10, 15 and so on.
                    if ((syncInterval > 0) && (count > 0) && (count % syncInterval == 0)) {
                        new Thread(new SyncPositionTask(this)).start();
                    }
                }
                if (owner.playingAd) {
                    // Shows the whole seconds left: adSkipOffset 5 and position 2300 ms give 2
                    // elapsed, so the text shows 3 until the skip button replaces it.
                    if (owner.currentPosition / 1000 < owner.adSkipOffset) {
                        owner.skipAdCountText.setText(String.format(owner.getResources().getString(R.string.ad_skip_count),
                                owner.adSkipOffset - owner.currentPosition / 1000));
                        owner.skipAdCountText.setVisibility(View.VISIBLE);
                        owner.skipAdCountText.setEnabled(true);
                        owner.skipAdButton.setVisibility(View.GONE);
                        owner.skipAdButton.setEnabled(false);
                    } else {
                        owner.skipAdCountText.setVisibility(View.GONE);
                        owner.skipAdCountText.setEnabled(false);
                        owner.skipAdButton.setVisibility(View.VISIBLE);
                        owner.skipAdButton.setEnabled(true);
                    }
                    owner.adPositionSeconds = owner.currentPosition / 1000;
                }
                // 終端付近で位置が5秒間進まなければ再生終了として扱う
                if (((owner.duration > owner.resumeMarginSeconds) && (owner.currentPosition / 1000 < owner.duration - owner.resumeMarginSeconds)) || (lastPosition != owner.currentPosition)) {
                    // Position is in ms and duration and margin are in seconds: with duration 600
                    // and margin 10, a tick before 590 s or a tick where the position moved resets
                    // the count.
                    stallCount = 0;
                } else {
                    stallCount++;
                    if (stallCount >= 5) {
                        if (owner.playerCallback != null) {
                            stallCount = 0;
                            owner.playerCallback.onCloseRequested();
                            return;
                        }
                        // Without a callback the stall still returns without re-posting, which
                        // ends the loop.
                        return;
                    }
                }
            }
            lastPosition = owner.currentPosition;
            count++;
            sendEmptyMessageDelayed(1, 1000);
        }
    }
}
