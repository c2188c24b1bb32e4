/*
 * Handles dragging on the player seek bar. Touch start sets renderingFlag so the progress tick
 * leaves the bar alone, and copies the start position to secondarySeekBar. Each change moves and
 * labels the scrubTime bubble. Release either commits a seek on a background thread or, near the
 * end with a callback present, requests close.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlayerFragment owner;

    SeekBarChangeListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.scrubTime.setVisibility(View.VISIBLE);
        owner.seekPosition = progress;
        // With the pause button shown the bubble gives the absolute time; otherwise it gives the
        // signed offset from the drag start.
        if (owner.pauseButton.getVisibility() == View.VISIBLE) {
            if (progress >= 0) {
                // Bubble x is the fixed left widths plus the usable track width times
                // progress/(duration*1000); duration 100 s and progress 50000 ms put it half way
                // along the track.
                owner.scrubTime.setTranslationX(owner.doneButton.getWidth() + owner.playTimeText.getWidth() + owner.scrubTime.getWidth() * 2 / 3 + (owner.seekBar.getWidth() - owner.scrubTime.getWidth() * 5 / 6) * ((float) progress / (owner.duration * 1000)));
                owner.scrubTime.setText(Utils.formatDuration(progress));
            }
        } else if (progress >= 0) {
            int dragStart = owner.secondarySeekBar.getProgress();
            owner.scrubTime.setTranslationX(owner.doneButton.getWidth() + owner.playTimeText.getWidth() + owner.scrubTime.getWidth() * 2 / 3 + (owner.seekBar.getWidth() - owner.scrubTime.getWidth() * 5 / 6) * ((float) progress / (owner.duration * 1000)));
            // A dragStart of 60000 and a progress of 45000 show "-" plus the formatted 15000 ms.
            if (progress - dragStart < 0) {
                owner.scrubTime.setText("-" + Utils.formatDuration(dragStart - progress));
            } else {
                owner.scrubTime.setText("+" + Utils.formatDuration(progress - dragStart));
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.renderingFlag = true;
        owner.seekBar.setProgressDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.mediaplayer_seekbar_progress));
        owner.seekBar.setThumb(ContextCompat.getDrawable(owner.getActivity(), R.drawable.nob_ply_d));
        owner.secondarySeekBar.setProgress(seekBar.getProgress());
        owner.secondarySeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // prev keeps the position from before the seek and is handed to SeekCommitTask alongside
        // seekPosition.
        int prev = owner.currentPosition;
        owner.renderingFlag = false;
        owner.scrubTime.setVisibility(View.GONE);

        owner.currentPosition = owner.seekPosition;

        // Seeks when the target lies before the end margin or there is no callback; otherwise
        // releasing near the end closes the player.
        if (((owner.duration > owner.resumeMarginSeconds)
                && (owner.currentPosition / 1000 < owner.duration - owner.resumeMarginSeconds))
                || (owner.playerCallback == null)) {
            owner.prepareSeek();

            new Thread(new SeekCommitTask(this, prev)).start();
            return;
        }

        owner.stopRequested = true;
        owner.playerCallback.onCloseRequested();
    }
}
