package com.zennolor.avc.diga.main.activity;

class PlaybackResumeTask implements Runnable {
  final PlayerActivity controller;

  PlaybackResumeTask(PlayerActivity controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    synchronized (PlayerActivity.sPauseLock) {
      try {

    	if (controller.mState == 2) {
    		// Live mode skips the error-count check. positionSec 0 skips playFrom and starts from
    		// the beginning; 30 seeks to 30000 ms.
    		if (controller.isLiveMode || controller.errorCountAtStart == controller.errorCount) {
    	if (controller.positionSec != 0) {
            controller.player.playFrom(controller.positionSec * 1000, controller.positionSec * 1000, 1);
    	}
    	controller.player.prepare(controller.mediaListener, controller.mediaTitle);
    	controller.player.start();
    	return;
    		}

	      	controller.notifyPlaybackResumed();
    		return;
      }
      } catch (Exception e) {
        return;
      }
    }
  }
  }
