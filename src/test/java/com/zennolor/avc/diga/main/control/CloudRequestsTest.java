/*
 * Runs the app's cloud requests against the servers StubServers starts before each test and stops
 * after it. Replies reach their callbacks through the main looper, so each test waits in await
 * until a value set by the callback shows up. Every test that signs in or uploads first obtains
 * the device secret; sign-in then comes before listing or unregistering devices.
 */
package com.zennolor.avc.diga.main.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.stubs.CloudStub;
import com.zennolor.avc.diga.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's cloud calls, made through RequestManager as MOJApplication builds it, against CloudStub. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestsTest {
    private MOJApplication app;
    private RequestManager rm;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        rm = app.getRequestManager();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    /** Runs the main looper until the reply has arrived (the request itself runs on a worker thread). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep and one idle, so about six seconds; the idle is what
        // runs the callback posted to the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop so a timeout fails here with "no reply" rather than later
        // on a missing value.
        assertTrue("no reply", done.getAsBoolean());
    }

    private void obtainSecret() throws InterruptedException {
        // A one-element array lets the lambda set the status; 0 means no reply yet, and 1 is the
        // success these tests expect.
        int[] status = {0};
        rm.requestDeviceId(s -> status[0] = s);
        await(() -> status[0] != 0);
        assertEquals(1, status[0]);
    }

    /** Signs in as the screens do (BaseConnectActivity sets non-direct mode); returns {status, error code}. */
    private Object[] login(String id, String password) throws InterruptedException {
        Object[] r = new Object[2];
        rm.setNetworkDirect(false);
        // Only the status and error code are kept from the callback's eight values; r[0] stays
        // null until it runs, which is what await watches.
        rm.login((status, code, a, b, c, d, e, f) -> { r[1] = code; r[0] = status; }, id, password, null);
        await(() -> r[0] != null);
        return r;
    }

    @Test
    public void deviceSecretIsObtained() throws Exception {
        obtainSecret();
        assertNotNull(app.getEncDeviceId());
        // The secret is kept encrypted in the application; decrypted it must be 281 characters
        // long.
        assertEquals(281, app.decryptValue(app.getEncDeviceId()).length());
    }

    @Test
    public void signInStoresTokenAndStartUrlAndWrongPasswordFails() throws Exception {
        obtainSecret();
        Object[] r = login("alice@mail.example", "wrong");
        // A wrong password gives status 2, with the error code F3020001 in the second slot.
        assertEquals(2, r[0]);
        assertEquals("F3020001", r[1]);
        r = login("alice@mail.example", "alice-pass");
        // The right password gives status 1 and stores both a one-time key and a start URL on the
        // portal host.
        assertEquals(1, r[0]);
        assertNotNull(app.getOneTimeKey());
        assertTrue(app.getStartUrlBase().startsWith("https://www.portal.example/"));
        // parseResponse is called directly, with no request sent, on an OK reply that lacks an
        // error code field; the token must still be read.
        LoginRequest.LoginResult noErrorCode = (LoginRequest.LoginResult) new LoginRequest(app, "a", "b", null, null)
                .parseResponse(null, "{\"status\":\"OK\",\"token\":\"T\",\"url\":\"U\",\"agree\":\"C\"}");
        assertEquals("T", noErrorCode.token);
    }

    /** The account's devices as the registration screen gets them (rvAuth; listDevices is local outside direct mode). */
    private ArrayList<DeviceRecord> cloudDevices() throws InterruptedException {
        List<ArrayList<DeviceRecord>> lists = new ArrayList<>();
        // Only the device list is kept from the callback, and the first reply is returned.
        rm.rvAuth((status, code, msg, items, customerId) -> lists.add(items));
        await(() -> !lists.isEmpty());
        return lists.get(0);
    }

    @Test
    public void accountDevicesAreListedAndOneIsUnregistered() throws Exception {
        obtainSecret();
        assertEquals(1, login("alice@mail.example", "alice-pass")[0]);
        ArrayList<DeviceRecord> before = cloudDevices();
        assertEquals(2, before.size());
        int[] status = {0};
        ArrayList<String> ids = new ArrayList<>();
        // Devices are named for unregistering by their deviceName.
        ids.add(before.get(0).deviceName);
        rm.unregister((s, code, msg) -> status[0] = s, ids, "UNREGISTER");
        await(() -> status[0] != 0);
        assertEquals(1, status[0]);
        // Listing again shows that only the second device is left.
        ArrayList<DeviceRecord> after = cloudDevices();
        assertEquals(1, after.size());
        assertEquals(before.get(1).deviceName, after.get(0).deviceName);
    }

    @Test
    public void healthCheckPasses() throws Exception {
        int[] status = {0};
        // Needs neither the secret nor a sign-in.
        rm.startHealthCheck(s -> status[0] = s);
        await(() -> status[0] != 0);
        assertEquals(1, status[0]);
    }

    @Test
    public void playLogReachesTheCloud() throws Exception {
        obtainSecret();
        // The content is described as for the bridge: a handler builds ContentParams from
        // deviceId16, contentId and memId.
        CommandHandler.ContentParams content = new CommandHandler(app, null, null).createContentParams(
                new JsonParams("{\"deviceId16\":\"0A1B2C3D4E5F6071\",\"contentId\":\"CT42\",\"memId\":\"M1\"}"));
        ArrayList<PlayLogEntry> logs = new ArrayList<>();
        logs.add(new PlayLogEntry(1, 0, "20240101000000"));
        logs.add(new PlayLogEntry(2, 90, "20240101000130"));
        String[] reply = {null};
        rm.uploadPlaylogWithResult(logs, content, new JsonParams("{\"output\":\"phone\"}"),
                (r, json) -> reply[0] = r + (json != null ? json.optString("status") : ""));
        await(() -> reply[0] != null);
        assertEquals("1OK", reply[0]);
        List<String> stored = CloudStub.playlogs();
        // Both entries arrive in a single upload, whose body must hold the content id and an
        // action element of 02.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).contains("<contentid>CT42</contentid>") && stored.get(0).contains("<action>02</action>"));
    }
}
