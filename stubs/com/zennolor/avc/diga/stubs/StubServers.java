/*
 * Starts and stops every stand-in server at once: the recorder (RecorderStub) and the maker's cloud
 * (CloudStub). Tests and the launcher call start() before the app runs; both calls are idempotent.
 * start() also sets up the phone's MediaPlayer (Robolectric's simulation, which plays only streams
 * it is told about): every stream it opens plays as long as the recorder's recordings.
 */
package com.zennolor.avc.diga.stubs;

import org.robolectric.shadows.ShadowMediaPlayer;

public final class StubServers {
    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        RecorderStub.start();
        CloudStub.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(RecorderStub.CONTENT_SECONDS * 1000, 0));
    }

    public static synchronized void stop() {
        RecorderStub.stop();
        CloudStub.stop();
    }
}
