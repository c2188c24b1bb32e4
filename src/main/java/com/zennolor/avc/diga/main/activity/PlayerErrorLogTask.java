/*
 * When run, writes one player error line, prefixed "MediaPlayer Error", to the debug log, using
 * the activity reached through owner.owner.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.util.DebugLog;

class PlayerErrorLogTask implements Runnable {
  final PlayerInfoListener owner;
  final String message;  

  PlayerErrorLogTask(PlayerInfoListener owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
	DebugLog.logWithContext(owner.owner.activity, MediaPlayerFragment.TAG, "MediaPlayer Error " + message);  
  }
}
