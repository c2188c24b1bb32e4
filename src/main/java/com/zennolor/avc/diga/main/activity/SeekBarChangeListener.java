package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerActivity owner;

    SeekBarChangeListener(PlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.scrubTimeView.setVisibility(View.VISIBLE);
        // Every change overwrites lastPositionMs, including changes the progress tick makes in
        // code.
        owner.lastPositionMs = progress;
        if (owner.pauseButton.getVisibility() == View.VISIBLE) {
            if (progress >= 0) {
                // Label x = done width + play-time width + 2/3 of label width + (bar width − 5/6
                // of label width) × fraction played. For example, widths 100, 80 and 60, a bar of
                // 600, and 30000 ms of 120 s give 100+80+40+550×0.25 = 357.5.
                owner.scrubTimeView.setTranslationX(owner.doneButton.getWidth() + owner.playTimeView.getWidth() + owner.scrubTimeView.getWidth() * 2 / 3 + (owner.seekBar.getWidth() - owner.scrubTimeView.getWidth() * 5 / 6) * ((float) progress / (owner.durationSec * 1000)));
                owner.scrubTimeView.setText(Utils.formatDuration(progress));
            }
        } else if (progress >= 0) {
            // When the pause button is hidden, the label shows a signed offset from the secondary
            // bar. For example, 40000 against 30000 shows "+" and 10000 ms.
            int mainprog = owner.secondarySeekBar.getProgress();
            owner.scrubTimeView.setTranslationX(owner.doneButton.getWidth() + owner.playTimeView.getWidth() + owner.scrubTimeView.getWidth() * 2 / 3 + (owner.seekBar.getWidth() - owner.scrubTimeView.getWidth() * 5 / 6) * ((float) progress / (owner.durationSec * 1000)));
            if (progress - mainprog < 0) {
                owner.scrubTimeView.setText("-" + Utils.formatDuration(mainprog - progress));
            } else {
                owner.scrubTimeView.setText("+" + Utils.formatDuration(progress - mainprog));
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // renderingFlag keeps the progress tick from moving the bar during a drag. The secondary
        // bar holds the position where the drag began.
        owner.renderingFlag = true;
        owner.seekBar.setProgressDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.mediaplayer_seekbar_progress));
        owner.seekBar.setThumb(ContextCompat.getDrawable(owner.getActivity(), R.drawable.nob_ply_d));
        owner.secondarySeekBar.setProgress(seekBar.getProgress());
        owner.secondarySeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int prev = owner.currentPositionMs;
        owner.renderingFlag = false;
        owner.scrubTimeView.setVisibility(View.GONE);

        // The dragged position becomes the current one; prev keeps the old position for the seek
        // task.
        owner.currentPositionMs = owner.lastPositionMs;

        // A seek happens only if the target lies before the last skipAdSeconds or there is no
        // callback. Otherwise a drop near the end finishes playback.
        if (((owner.durationSec > owner.skipAdSeconds)
                && (owner.currentPositionMs / 1000 < owner.durationSec - owner.skipAdSeconds))
                || (owner.playerCallback == null)) {
            owner.prepareSeek();

            new Thread(new SeekCommitTask(this, prev)).start();
            return;
        }

        owner.finishing = true;
        owner.playerCallback.onPlaybackFinished();
    }
}
