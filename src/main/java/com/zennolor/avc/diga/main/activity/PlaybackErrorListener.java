/*
 * Links a MediaPlayerFragment as a MoviePlayerBase.ErrorListener; onError takes no action on the
 * status it receives.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.player.MoviePlayerBase;

class PlaybackErrorListener implements MoviePlayerBase.ErrorListener {

    final MediaPlayerFragment owner;

    PlaybackErrorListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(DmpPlaybackStatus status) {
    }
}
