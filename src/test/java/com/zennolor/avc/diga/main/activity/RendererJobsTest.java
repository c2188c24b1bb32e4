/*
 * Drives the renderer bridge end to end. Each test starts the stub servers on Wi-Fi, signs Bob in,
 * and registers the one recorder the LAN search lists so that it becomes the app's renderer. It
 * then opens the browser screen on the portal. The page helper feeds a mojIf call as JSON into
 * handleScriptMessage, waits until the web view loads a javascript: URL naming that call's
 * callback, and parses the JSON argument out of it. Assertions compare the reply's reason and
 * result with what RecorderStub reports, so each command is checked on both the page side and the
 * recorder side.
 */
package com.zennolor.avc.diga.main.activity;

import static com.zennolor.avc.diga.main.Phone.await;
import static com.zennolor.avc.diga.main.Phone.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.ListView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.stubs.RecorderStub;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 14: the portal page controls the recorder as renderer. Calls go in at the browser screen's
 * bridge entry (handleScriptMessage) and the replies are the javascript: URLs it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererJobsTest {
    /**
     * Sent as deviceId16 with every page call. getRendererDevice is expected to report the same
     * value once the recorder is registered.
     */
    private static final String RECORDER_ID = "0A1B2C3D4E5F6071";
    /**
     * Key/value pairs in the layout page() expects: even indexes are keys and odd indexes are
     * values. The content is 600 seconds long and starts at 0, and the seek, skip and past-the-end
     * checks below depend on that length.
     */
    private static final String[] REC = {"contentSourceType", "rec", "title", "News", "diskId", "1", "contentId", "00000042",
            "duration", "600", "resumePoint", "0"};
    private MOJApplication app;
    private MOJBrowserActivity browser;
    /**
     * Counter for callback names. It is incremented before use, so the first callback is cb1.
     * JUnit builds a new instance per test, so each test counts from 0.
     */
    private int calls;

    @Before
    public void joinHomeWifi() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    /** Bob signs in and registers the recorder found on the LAN (it becomes the renderer); the portal opens. */
    private void openPortalWithRenderer() throws Exception {
        RequestManager rm = app.getRequestManager();
        // A one-element array lets the lambdas write the status back; 0 means no answer has
        // arrived yet.
        int[] status = {0};
        // The device id request is allowed to finish before login is sent; await blocks until its
        // callback stores a nonzero status.
        rm.requestDeviceId(s -> status[0] = s);
        await(() -> status[0] != 0);
        rm.setNetworkDirect(false);
        // The login callback receives eight values. Only the first is used, and it is offset by 10
        // so the next await waits for the login answer rather than the earlier device id status.
        rm.login((s, a, b, c, d, e, f, g) -> status[0] = 10 + s, "bob@mail.example", "bob-pass", null);
        await(() -> status[0] >= 10);
        // Saved the way a completed sign-in would leave them, before the registration screen
        // starts.
        app.saveCredentials("bob@mail.example", "bob-pass");
        // FROMLOGIN marks the registration screen as reached from login, the same extra
        // LoginActivity is expected to send.
        DeviceRegistActivity regist = Robolectric.buildActivity(DeviceRegistActivity.class,
                new Intent(app, DeviceRegistActivity.class).putExtra("FROMLOGIN", true)).setup().get();
        // Waits until the LAN search lists exactly one usable recorder, then clicks position 0 to
        // register it.
        await(() -> regist.usableEntries.size() == 1);
        ((ListView) regist.findViewById(R.id.usable_device_list)).performItemClick(null, 0, 0);
        // Registration sets the renderer asynchronously, so the browser opens only after
        // getRenderer is non-null.
        await(() -> app.getRenderer() != null);
        browser = Robolectric.buildActivity(MOJBrowserActivity.class, new Intent(app, MOJBrowserActivity.class)
                .putExtra("EXTRA_URL", app.getStartUrlBase()).putExtra("EXTRA_INITIAL_CONNECT_STATE", 1)).setup().get();
    }

    /** The page's script calls this method of mojIf with these keys and values on the recorder; returns the reply. */
    private JSONObject page(String method, String... params) throws Exception {
        String cb = "cb" + ++calls;
        // _methodName selects the bridge method and _outputFunc names the script function the
        // reply is passed to. deviceId16 defaults to the recorder, but a later pair with the same
        // key replaces it, which is how the unknown-device case sends another id.
        JSONObject call = new JSONObject().put("_className", "mojIf").put("_methodName", method).put("_outputFunc", cb)
                .put("deviceId16", RECORDER_ID);
        // params must have an even length, alternating key and value.
        for (int i = 0; i < params.length; i += 2) {
            call.put(params[i], params[i + 1]);
        }
        browser.handleScriptMessage(call.toString());
        String head = "javascript:" + cb + "(";
        // String.valueOf turns a null URL into "null", so the wait also works before anything has
        // been loaded.
        await(() -> String.valueOf(shadowOf(browser.webView).getLastLoadedUrl()).startsWith(head));
        String url = shadowOf(browser.webView).getLastLoadedUrl();
        // Keeps what lies between the head and the last two characters. This assumes the reply
        // puts exactly two characters after the JSON.
        return new JSONObject(url.substring(head.length(), url.length() - 2));
    }

    /**
     * Uses the reply text as the failure message. result must be "success" exactly when the reason
     * is all zeros, and "error" for any other reason.
     */
    private static void assertReply(String reason, JSONObject reply) throws Exception {
        assertEquals(reply.toString(), reason, reply.getString("reason"));
        assertEquals(reply.toString(), reason.equals("0000000000") ? "success" : "error", reply.getString("result"));
    }

    /** Asks getRendererInfo until the page sees this (the state, volume and mute come from the recorder's events). */
    private JSONObject info(Predicate<JSONObject> expected) throws Exception {
        // Polls for up to five seconds because state, volume and mute come from recorder events
        // that arrive after a command has already replied.
        long end = System.currentTimeMillis() + 5000;
        JSONObject reply = page("getRendererInfo");
        while (!expected.test(reply)) {
            assertTrue(reply.toString(), System.currentTimeMillis() < end);
            reply = page("getRendererInfo");
        }
        // The reason is checked only after the predicate matches, so an earlier stale reply does
        // not fail the test.
        assertReply("0000000000", reply);
        return reply;
    }

    private boolean keepsScreenOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window attributes; startRenderer is expected to
        // set it and finishRenderer to clear it.
        return (browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void thePageControlsTheRecorderAsRendererAndSeesItsState() throws Exception {
        openPortalWithRenderer();
        assertEquals(RECORDER_ID, page("getRendererDevice").getString("deviceId16"));

        JSONObject started = page("startRenderer", REC);
        assertReply("0000000000", started);
        assertEquals(1 | 2 | 4 | 8, started.getInt("capability")); // pause, seek, chapters, volume
        assertEquals("PLAYING", RecorderStub.transportState());
        assertTrue(keepsScreenOn());
        // Volume 20 and mute off are the recorder's values before any set call; the refusal test
        // below relies on the same starting values.
        info(r -> r.optString("state").equals("playing") && r.optInt("volume") == 20 && r.optString("mute").equals("off"));

        assertReply("0000000000", page("pauseRenderer"));
        assertEquals("PAUSED_PLAYBACK", RecorderStub.transportState());
        // seekPoint is in seconds: 300 becomes 300000 ms on the recorder, and getRendererInfo
        // reports currentPoint back in seconds.
        assertReply("0000000000", page("seekRenderer", "seekPoint", "300"));
        assertEquals(300000, RecorderStub.positionMs());
        assertReply("0000000000", page("setRendererVolume", "volume", "35"));
        assertEquals(35, RecorderStub.volume());
        assertReply("0000000000", page("setRendererMute", "mute", "on"));
        assertEquals(1, RecorderStub.mute());
        info(r -> r.optString("state").equals("paused") && r.optInt("currentPoint") == 300 && r.optInt("volume") == 35
                && r.optString("mute").equals("on"));

        // From 300 s, a backward skip lands on the chapter at 240 s. After play resumes, a forward
        // skip lands at 360 s, and the 360000 to 370000 ms window allows for playback moving on.
        assertReply("0000000000", page("skipRenderer", "direction", "backward")); // chapters every 120 s
        assertEquals(240000, RecorderStub.positionMs());
        assertReply("0000000000", page("playRenderer"));
        assertEquals("PLAYING", RecorderStub.transportState());
        assertReply("0000000000", page("skipRenderer", "direction", "forward"));
        assertTrue(RecorderStub.positionMs() >= 360000 && RecorderStub.positionMs() < 370000);
        info(r -> r.optString("state").equals("playing") && r.optInt("currentPoint") >= 360);

        assertReply("0000000000", page("stopRenderer"));
        assertEquals("STOPPED", RecorderStub.transportState());
        info(r -> r.optString("state").equals("stopped"));
        assertReply("0000000000", page("finishRenderer"));
        assertTrue(!keepsScreenOn());
        assertReply("3000000007", page("getRendererInfo")); // no session any more
    }

    @Test
    public void wrongParametersGetTheirReasonsAndLeaveTheRecorderAsItWas() throws Exception {
        openPortalWithRenderer();
        // The unknown device id overrides RECORDER_ID. The recorder staying at NO_MEDIA_PRESENT
        // shows that nothing reached it.
        JSONObject unknown = page("startRenderer", "deviceId16", "FFFF000011112222", "contentSourceType", "rec", "resumePoint", "0");
        assertReply("1000000002", unknown);
        assertEquals("NO_MEDIA_PRESENT", RecorderStub.transportState());

        assertReply("0000000000", page("startRenderer", REC));
        // Each malformed value gets the same parameter reason: an unknown mute word, an unknown
        // direction, a volume above 100, a missing or non-numeric volume, and a non-numeric seek.
        assertReply("1000000002", page("setRendererMute", "mute", "loud"));
        assertReply("1000000002", page("skipRenderer", "direction", "up"));
        assertReply("1000000002", page("setRendererVolume", "volume", "101"));
        assertReply("1000000002", page("setRendererVolume"));
        assertReply("1000000002", page("setRendererVolume", "volume", "loud"));
        assertReply("1000000002", page("seekRenderer", "seekPoint", "five"));
        // 900 s is past REC's 600 s duration, so the call reaches the recorder and its refusal
        // comes back with a different reason.
        assertReply("3000000011", page("seekRenderer", "seekPoint", "900")); // past the end: the recorder refuses
        // None of the refused calls changed the recorder: volume is still 20, mute is still 0, and
        // the position is still near the start.
        assertEquals(20, RecorderStub.volume());
        assertEquals(0, RecorderStub.mute());
        assertTrue(RecorderStub.positionMs() < 60000);
    }

    @Test
    public void withoutARendererSessionOrWithoutTunerSupportTheRecorderRefuses() throws Exception {
        // Set before the portal opens, so this capability list is the one the recorder reports
        // when it is registered.
        RecorderStub.setValue("X_MOJ_DEVICE_CAP", "MC_DMRS,MC_RP,MC_RECTHM"); // a home recorder without MC_DMRSBC
        openPortalWithRenderer();
        for (String method : new String[] {"playRenderer", "pauseRenderer", "stopRenderer", "getRendererInfo", "finishRenderer"}) {
            assertReply("3000000007", page(method)); // nothing started yet
        }
        // The tuner start gets its own reason, and the recorder still has no media.
        assertReply("3000000010", page("startRenderer", "contentSourceType", "tuner", "title", "Ch 1", "networkId", "1",
                "tsId", "2", "serviceId", "3", "physicalCh", "4"));
        assertEquals("NO_MEDIA_PRESENT", RecorderStub.transportState());

        app.clearRenderer(); // the user unsets the renderer (device details)
        // With the renderer cleared, getRendererDevice reports "0", and even a valid start gets
        // the no-session reason.
        assertEquals("0", page("getRendererDevice").getString("deviceId16"));
        assertReply("3000000007", page("startRenderer", REC));
        assertEquals("NO_MEDIA_PRESENT", RecorderStub.transportState());
    }
}
