/*
 * Starts and stops every stand-in server at once: the recorder (RecorderStub) and the maker's cloud
 * (CloudStub). Tests and the launcher call start() before the app runs; both calls are idempotent.
 */
package com.zennolor.avc.diga.stubs;

public final class StubServers {
    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        RecorderStub.start();
        CloudStub.start();
    }

    public static synchronized void stop() {
        RecorderStub.stop();
        CloudStub.stop();
    }
}
