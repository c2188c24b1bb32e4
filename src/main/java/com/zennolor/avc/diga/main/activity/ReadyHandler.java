/*
 * Marks the player ready to load and runs any load that was requested earlier; loadPending is
 * cleared before loadMedia, so the deferred load runs once.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class ReadyHandler extends Handler {
  final MediaPlayerFragment controller;

  ReadyHandler(MediaPlayerFragment controller) {
      this.controller = controller;
  }

  @Override
  public void handleMessage(Message message) {
    controller.loadReady = true;
    if (controller.loadPending) {
        controller.loadPending = false;
        controller.loadMedia();
    }
  }
}
