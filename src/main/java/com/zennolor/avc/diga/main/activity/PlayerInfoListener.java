/*
 * Treats every info callback from the player as a failure. Unless an error was already handled or
 * the controls are locked, it logs a [B] code, sends the failure message to errorHandler and stops
 * the player at currentPosition. It always returns true.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Message;

import com.zennolor.avc.diga.main.player.PlayerController;

/**
 * Receives the player's error callback (what, extra). The error is logged and added to the error
 * log, the failure message goes to the error dialog, and the player stops at the current position.
 */
class PlayerInfoListener implements PlayerController.InfoListener {
    final MediaPlayerFragment owner;

    PlayerInfoListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(PlayerController aPlayer, int what, int extra) {
        // Errors are ignored once playback has finished or while controls are locked.
        if (owner.errorOccurred)
            return true;
        if (owner.controlsLocked)
            return true;

        if (!owner.stopped) {
            // The code has the form [B][what][extra], each as 8 hex digits.
            String errorcode = "[B][" + String.format("%1$08x", what) + "][" + String.format("%1$08x", extra) + "]";
            owner.errorLog.add(errorcode);
            owner.activity.runOnUiThread(new PlayerErrorLogTask(this, errorcode));
        }

        Message message = Message.obtain();
        message.obj = PlayerErrorListener.failureMessage(owner);
        // Unlike the [C] path, there is no retry and no delay. The message is sent at once, and
        // errorOccurred makes later callbacks return early.
        owner.errorOccurred = true;
        owner.errorHandler.sendMessage(message);
        aPlayer.stopPlayback(owner.currentPosition);
        return true;
    }
}
