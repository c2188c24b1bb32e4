/*
 * Pauses the player when the system reports that audio is becoming noisy, as when headphones are
 * unplugged, but only while the fragment's mState is 3.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

class NoisyReceiver extends BroadcastReceiver {
  final MediaPlayerFragment controller;

  NoisyReceiver(MediaPlayerFragment controller) {
    this.controller = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
        .getAction())) {
      // Disconnecting the headphones interrupts the user's media. Pause
      // playback.
      if (controller.mState == 3) {
          // The play and pause buttons are swapped only for main content with a known duration;
          // the pause itself also happens during an ad.
          if(!controller.playingAd) {
              if (controller.duration != 0) {
                  controller.pauseButton.setVisibility(View.GONE);
                  controller.playButton.setVisibility(View.VISIBLE);
              }
          }
          controller.player.pausePlayback(controller.currentPosition);
          // mState moves from 3 to 4, so a repeated broadcast does nothing until playback state
          // returns to 3.
          controller.mState = 4;
          controller.restartOnResume = false;
	      controller.showControls();
	    }
	  }
	}
}
