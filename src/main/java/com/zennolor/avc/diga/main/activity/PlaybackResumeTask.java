/*
 * Restarts loading while holding the fragment's pause lock, and only when mState is 2. For an ad
 * or an unchanged connection count, it seeks to startPosition, opens the source and prepares
 * asynchronously. A changed count asks for a restart instead, and any exception sends the failure
 * message.
 */
package com.zennolor.avc.diga.main.activity;

class PlaybackResumeTask implements Runnable {
  final MediaPlayerFragment controller;

  PlaybackResumeTask(MediaPlayerFragment controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    synchronized (MediaPlayerFragment.sPauseLock) {
      try {

    	if (controller.mState == 2) {
    		if (controller.playingAd || controller.startedConnectCount == controller.connectCount) {
    	if (controller.startPosition != 0) {
            // A startPosition of 90 seeks to 90000.
            controller.player.seekWithReason(controller.startPosition * 1000, controller.startPosition * 1000, 1);
    	}
    	controller.player.openSource(controller.jsonParams, controller.contentId);
    	controller.player.prepareAsync();
    	return;
    		}

	      	controller.requestRestart();
    		return;
      }
      } catch (Exception e) {
        controller.errorOccurred = true;
        controller.errorHandler.obtainMessage(0, PlayerErrorListener.failureMessage(controller)).sendToTarget();
        return;
      }
    }
  }
  }
