/*
 * Starts and stops every stand-in server at once: the recorder (RecorderStub) and the maker's cloud
 * (CloudStub). Tests and the launcher call start() before the app runs; both calls are idempotent.
 */
package com.zennolor.avc.diga.stubs;

public final class StubServers {
    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        // TODO(merge): RecorderStub.start(); (the NATIVE helper's class, not in this branch)
        CloudStub.start();
    }

    public static synchronized void stop() {
        // TODO(merge): RecorderStub.stop();
        CloudStub.stop();
    }
}
