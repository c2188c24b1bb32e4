/*
 * Copies seek-bar drags onto the music stream volume.
 */
package com.zennolor.avc.diga.main.activity;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MediaPlayerFragment owner;

	VolumeSeekListener(MediaPlayerFragment owner) {
		this.owner = owner;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the volume, so progress set from code does not write back to the
		// AudioManager. Progress is used directly as the volume index, and flags 0 shows no system
		// volume UI.
		if (fromUser) {
			owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
