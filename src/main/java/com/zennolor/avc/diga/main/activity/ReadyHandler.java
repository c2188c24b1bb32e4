package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

class ReadyHandler extends Handler {
  final PlayerActivity controller;

  ReadyHandler(PlayerActivity controller) {
      this.controller = controller;
  }

  @Override
  public void handleMessage(Message message) {
    // pendingLoad is cleared before loadMedia, so a load requested before the ready message runs
    // only once.
    controller.firstLoad = true;
    if (controller.pendingLoad) {
        controller.pendingLoad = false;
        controller.loadMedia();
    }
  }
}
