package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * A one-second tick that runs only in state 3 or 4. In any other state no next tick is posted, so
 * the loop ends.
 */
class PlaybackProgressHandler extends Handler {
    /**
     * count counts ticks for position syncs, errorcnt counts ticks stalled near the end, and pos
     * holds the previous tick's position.
     */
    int count = 0;
    int errorcnt = 0;
    int pos = 0;
    final PlayerActivity owner;

    PlaybackProgressHandler(PlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((owner.mState == 3) || (owner.mState == 4)) {
            owner.currentPositionMs = owner.player.getCurrentPosition();

            owner.playTimeView.setText(Utils.formatDuration(owner.currentPositionMs));

            // While the user drags the bar, progress, syncs and stall checks are skipped, but the
            // time text still updates.
            if (!owner.renderingFlag) {
                owner.seekBar.setProgress(owner.currentPositionMs);
                if (!owner.isLiveMode) {
                    int syncInterval;
                    // Temp items sync at their own interval, and never if none is set. Other items
                    // sync every 5 ticks. A non-numeric interval makes Integer.valueOf throw.
                    if ("temp".equals(owner.mediaItem.type)) {
                        if (owner.mediaItem.interval != null) {
                            syncInterval = Integer.valueOf(owner.mediaItem.interval);
                        } else {
                            syncInterval = 0;
                        }
                    } else {
                        syncInterval = 5;
                    }
                    // count > 0 skips the first tick. With an interval of 5, syncs run on ticks 5,
                    // 10, 15 and so on.
                    if ((syncInterval > 0) && (count > 0) && (count % syncInterval == 0)) {
                        new Thread(new SyncPositionTask(this)).start();
                    }
                }
                if (owner.isLiveMode) {
                    // Inside the ad window the text counts whole seconds left; for example,
                    // adDurationSec 15 at 6200 ms shows 9. After the window the skip button
                    // replaces it.
                    if (owner.currentPositionMs / 1000 < owner.adDurationSec) {
                        owner.skipAdCountView.setText(String.format(owner.getResources().getString(R.string.ad_skip_count),
                                owner.adDurationSec - owner.currentPositionMs / 1000));
                        owner.skipAdCountView.setVisibility(View.VISIBLE);
                        owner.skipAdCountView.setEnabled(true);
                        owner.skipAdButton.setVisibility(View.GONE);
                        owner.skipAdButton.setEnabled(false);
                    } else {
                        owner.skipAdCountView.setVisibility(View.GONE);
                        owner.skipAdCountView.setEnabled(false);
                        owner.skipAdButton.setVisibility(View.VISIBLE);
                        owner.skipAdButton.setEnabled(true);
                    }
                    owner.lastErrorState = owner.currentPositionMs / 1000;
                }
                // 終端付近で位置が5秒間進まなければ再生終了として扱う
                if (((owner.durationSec > owner.skipAdSeconds) && (owner.currentPositionMs / 1000 < owner.durationSec - owner.skipAdSeconds)) || (pos != owner.currentPositionMs)) {
                    errorcnt = 0;
                } else {
                    errorcnt++;
                    // After 5 stalled ticks, finish is reported once and the count is reset.
                    // Without a callback the loop simply stops.
                    if (errorcnt >= 5) {
                        if (owner.playerCallback != null) {
                            errorcnt = 0;
                            owner.playerCallback.onPlaybackFinished();
                            return;
                        }
                        return;
                    }
                }
            }
            // This is not reached after a finish, so no further tick is posted.
            pos = owner.currentPositionMs;
            count++;
            sendEmptyMessageDelayed(1, 1000);
        }
    }
}
