/*
 * Drives the simulated phone from tests: it changes the active network and lets main-looper work
 * run, either at once or until a condition holds.
 */
package com.zennolor.avc.diga.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone as the tests drive it: the network it joins, and time passing on its main looper. */
public final class Phone {
    private Phone() {
    }

    /** The phone joins a network of this type (-1: none); the app hears of it as from the system. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // A negative type makes the active network null. Any other type gives a CONNECTED
        // NetworkInfo of that type, marked available.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast reaches the app's receivers only when the main looper runs,
        // which the idle call below does before this method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in real time until done holds (cloud calls and timers run on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time, after which the loop fails with "timed
        // out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each 20 ms step moves the looper's clock forward and also sleeps in real time, so
            // background threads can make progress and post to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
