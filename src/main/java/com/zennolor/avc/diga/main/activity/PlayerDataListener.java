/*
 * Treats any status record with a non-null title as an error: errorOccurred is set, the title is
 * queued to errorHandler, and playback stops at currentPosition; records without a title are
 * ignored.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Message;

import com.zennolor.avc.diga.main.dlna.dmp.DmpRecord;
import com.zennolor.avc.diga.main.player.PlayerController;

class PlayerDataListener implements PlayerController.StatusListener {
    final MediaPlayerFragment owner;

    PlayerDataListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(PlayerController aPlayer, DmpRecord aRecord) {
        Message message = Message.obtain();
        if (aRecord.getTitle() != null) {
            message.obj = aRecord.getTitle();
            owner.errorOccurred = true;
            owner.errorHandler.sendMessage(message);
            owner.player.stopPlayback(owner.currentPosition);
        }
    }
}
