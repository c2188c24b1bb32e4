/*
 * Moves MediaPlayerFragment's mState from 2 to 3 when the player reports it is ready, then starts
 * playback. For main content it also switches the seek bar and play and pause buttons to their
 * live state, and it always ends by showing the controls.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.view.View;

import com.zennolor.avc.diga.main.player.PlayerController;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * The player is ready: playback starts at the current position, the surface is shown, the
 * one-second progress tick starts and the controls are enabled. Only a player being prepared
 * (state 2) is started.
 */
class PlayerPreparedListener implements PlayerController.PreparedListener {
    final MediaPlayerFragment owner;

    PlayerPreparedListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(PlayerController aPlayer) {
        // A callback in any other state changes nothing. After the first call the state is 3, so a
        // repeated prepare cannot start playback twice.
        if (owner.mState != 2) {
            return;
        }
        owner.mState = 3;

        owner.surfaceArea.setVisibility(View.VISIBLE);
        owner.getView().findViewById(R.id.player_loading_progress).setVisibility(View.INVISIBLE);

        // startPlayback and onPlayStarted both get the same position, and progressHandler then
        // receives message 1.
        aPlayer.startPlayback(owner.currentPosition);
        aPlayer.onPlayStarted(owner.currentPosition);
        owner.progressHandler.sendEmptyMessage(1);

        // The ad keeps its own inert controls. Main content with a known duration gets a live seek
        // bar and the pause button.
        if (!owner.playingAd) {
            // PlayerErrorListener reads playSucceeded to decide on retries and on closing after a
            // late error.
            owner.playSucceeded = true;
            // With a duration of 0, the seek bar and the play and pause buttons stay as they were,
            // but playSucceeded is still set.
            if (owner.duration != 0) {
                owner.seekBar.setProgressDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.mediaplayer_seekbar_progress));
                owner.seekBar.setThumb(ContextCompat.getDrawable(owner.getActivity(), R.drawable.nob_ply_d));
                owner.seekBar.setEnabled(true);
                owner.playTimeText.setVisibility(View.VISIBLE);
                owner.playButton.setColorFilter(null);
                owner.playButton.setEnabled(true);
                owner.playButton.setVisibility(View.GONE);
                owner.pauseButton.setColorFilter(null);
                owner.pauseButton.setEnabled(true);
                owner.pauseButton.setVisibility(View.VISIBLE);
                owner.updateSettingButtons(owner.ENABLE);
            }
        }
        owner.showControls();
    }
}
