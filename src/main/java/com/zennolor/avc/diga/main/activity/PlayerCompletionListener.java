/*
 * Decides what happens when the player finishes. An ad hands over to the main content, and locked
 * controls stop all further handling. With auto resume on, playback that ended before the last
 * resumeMarginSeconds is restarted. Otherwise, if no error occurred, the fragment is marked
 * stopping and its callback is asked to close.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.player.PlayerController;

class PlayerCompletionListener implements PlayerController.CompletionListener {
  final MediaPlayerFragment controller;

  PlayerCompletionListener(MediaPlayerFragment controller) {
      this.controller = controller;
  }

  @Override
  public void onCompletion(PlayerController mp) {
	DebugLog.logInfo(MediaPlayerFragment.TAG, "MediaPlayer onCompletion");
    if (controller.playingAd) {
    	controller.onPlayerStopped();
    	controller.switchToMainContent();
    	return;
    }

    if (controller.controlsLocked) return;

    if (((MOJApplication)controller.activity.getApplication()).isAutoResumeEnabled()) {
      // Example with duration 600 and margin 10: ending at position 300000 (300) restarts, while
      // ending at 595000 (595) goes on to close. A duration of 0 always restarts.
      if (controller.duration == 0 ||
              (controller.duration > controller.resumeMarginSeconds && (controller.currentPosition / 1000 < controller.duration - controller.resumeMarginSeconds))) {
        // 残り時間が足りない場合は再生再開する。
        controller.requestRestart();
        return;
      }
    }

      if (!controller.errorOccurred) {
        if (controller.playerCallback != null) {
          controller.stopRequested = true;
          controller.playerCallback.onCloseRequested();
        }
      }
  }
}
