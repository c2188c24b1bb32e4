/*
 * Runs the app's DLNA discovery, playback control, thumbnail fetch and cloud registration against
 * the recorder that RecorderStub answers for on the loopback address. Each test begins in
 * joinHomeWifi, which starts RecorderStub and then puts the phone on Wi-Fi so the app's device
 * search runs. Tests that act on the recorder first call recorder(), which turns the first search
 * result into the selected device and the renderer. call and awaitInfo turn the controller's
 * asynchronous callbacks into blocking waits: a callback writes into a one-element array and
 * Phone.await polls until that slot is filled or a predicate holds.
 */
package com.zennolor.avc.diga.main;

import static com.zennolor.avc.diga.main.Phone.await;
import static com.zennolor.avc.diga.main.Phone.network;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.RequestTask;
import com.zennolor.avc.diga.main.bridge.ThumbnailUrls;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.dlna.PlaybackController;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.jni.HttpdManager;
import com.zennolor.avc.diga.stubs.RecorderStub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's jobs against the recorder on the home LAN (the stand-ins RecorderStub and ShadowDLNAConnect). */
@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    private MOJApplication app;

    @Before
    public void joinHomeWifi() {
        // RecorderStub is started before the network change, so it is already answering when the
        // search that the change sets off goes looking for devices.
        RecorderStub.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        // The phone joins the home Wi-Fi: NetworkMonitor starts the DLNA stack.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The recorder found on the LAN, stored as the selected device and the renderer. */
    private DeviceEntry recorder() {
        DeviceEntry entry = new DeviceEntry();
        // This takes get(0) without a check, so it needs the search from joinHomeWifi to have
        // found at least one device, or it throws IndexOutOfBoundsException.
        entry.deviceInfo = app.getDlnaManager().getSearchResults().get(0).ddd;
        // Both the selected device and the renderer are set, because the playback controller and
        // the bridge calls below act on whichever device these point at.
        app.setSelectedDevice(entry);
        app.storeRenderer(entry);
        return entry;
    }

    private static JsonParams item(DeviceEntry entry) {
        // The deviceId16 comes from the discovered description, so the item always names the
        // recorder that was actually found. The fixed duration of 600 lets the seek to 300 below
        // land in the middle of the content.
        return new JsonParams("{\"deviceId16\":\"" + entry.deviceInfo.getDeviceId() + "\",\"contentSourceType\":\"rec\","
                + "\"title\":\"News\",\"diskId\":\"1\",\"contentId\":\"00000042\",\"duration\":\"600\",\"resumePoint\":\"0\"}");
    }

    @Test
    public void deviceSearchFindsTheRecorder() {
        ArrayList<SearchDeviceResult> found = app.getDlnaManager().getSearchResults();
        assertEquals(1, found.size());
        // The address is loopback, which shows the only device found is the local recorder and not
        // another device on the network.
        assertEquals("127.0.0.1", found.get(0).getIpAddress());
        DeviceDescription d = found.get(0).ddd;
        assertEquals("Living Room Recorder", d.getFriendlyName());
        assertEquals(RecorderStub.value("X_MHC_DEVICE_ID"), d.getDeviceId());
        assertTrue(d.hasDeviceCap("MC_DMRS") && d.isRec() && !d.matchesModel("JP"));
        // A second lookup by UUID must return the same description as the search list.
        assertEquals(d.getDeviceId(), app.getDlnaManager().getSearchResult(d.getUuid()).ddd.getDeviceId());
        // a UDN without "uuid:" is refused; a short version still reads
        assertFalse(new DeviceDescription().parseDeviceXml(d.getXml().replace("<UDN>uuid:", "<UDN>")));
        assertFalse(new DeviceDescription().parseDeviceXml(d.getXml().replace("<X_DMSUDN>uuid:", "<X_DMSUDN>")));
        DeviceDescription v = new DeviceDescription();
        // v is reused, so the second parse overwrites the first: "MOJ-3" gives 3.0f and "MOJ-"
        // gives 0.0f, and in both cases parseDeviceXml returns true.
        assertTrue(v.parseDeviceXml(d.getXml().replace("MOJ-3.0", "MOJ-3")) && v.getMojVersionNumber() == 3.0f);
        assertTrue(v.parseDeviceXml(d.getXml().replace("MOJ-3.0", "MOJ-")) && v.getMojVersionNumber() == 0.0f);
    }

    /**
     * The reply array holds the argument array that the callback receives. The method returns its
     * first element cast to String, so a callback whose first argument is not a String throws
     * ClassCastException.
     */
    private static String call(Consumer<PlaybackController.Callback> op) throws InterruptedException {
        Object[][] reply = {null};
        op.accept(argv -> reply[0] = argv);
        await(() -> reply[0] != null);
        return (String) reply[0][0];
    }

    /** Polls loadInfo until the renderer state the app holds matches. */
    private static void awaitInfo(PlaybackController pc, JsonParams item, Predicate<PlaybackController.RendererState> ok)
            throws InterruptedException {
        // last keeps the most recent state the app reported, and asking stops a second loadInfo
        // from starting while one is still pending. Trace: on the first poll last is null, so a
        // request is sent. The callback stores the state and clears asking. The next poll tests
        // that state and either returns true or sends one more request.
        PlaybackController.RendererState[] last = {null};
        boolean[] asking = {false};
        await(() -> {
            if (!asking[0]) {
                if (last[0] != null && ok.test(last[0])) {
                    return true;
                }
                asking[0] = true;
                pc.loadInfo(item, (i, status, state) -> {
                    last[0] = (PlaybackController.RendererState) state;
                    asking[0] = false;
                });
            }
            return false;
        });
    }

    @Test
    public void rendererControlChangesTheRecorderAndSeesItsEvents() throws Exception {
        DeviceEntry rec = recorder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonParams item = item(rec);
        PlaybackController pc = app.getPlaybackController();
        // started[0] stays at -1 until the transfer callback fires, so the await below can tell
        // "no reply yet" apart from a status of 0.
        int[] started = {-1, 0};
        pc.startTransfer(activity, new CommandHandler(app, activity, null).createContentParams(item), item,
                (i, status, flags, record) -> { started[0] = status; started[1] = flags; });
        await(() -> started[0] >= 0);
        assertEquals(0, started[0]);
        // The expected flags are 1|2|4|8, which is 15, so all four low bits must be set.
        assertEquals(1 | 2 | 4 | 8, started[1]);
        assertEquals("PLAYING", RecorderStub.transportState());
        // Waiting for the app's own view of the state keeps the pause below from racing the start
        // of playback.
        awaitInfo(pc, item, s -> s.transportState == 0);

        assertEquals("success", call(cb -> pc.pause(item, cb)));
        assertEquals("PAUSED_PLAYBACK", RecorderStub.transportState());
        assertEquals("success", call(cb -> pc.seek("300", item, cb)));
        // The seek argument is in seconds: "300" becomes 300 × 1000 = 300000 ms on the recorder.
        assertEquals(300000, RecorderStub.positionMs());
        assertEquals("success", call(cb -> pc.setVolume("35", item, cb)));
        assertEquals("success", call(cb -> pc.setMute(1, item, cb)));
        assertEquals(1, RecorderStub.mute());
        // This passes only once a single loadInfo reply shows all four changes together, with
        // playPoint in the same seconds that seek used.
        awaitInfo(pc, item, s -> s.transportState == 1 && s.playPoint == 300 && s.volume == 35 && s.mute == 1);

        assertEquals("success", call(cb -> pc.play(item, cb)));
        // The check is >= and not ==, because once playback resumes the position can move past 300
        // before the reply is read.
        awaitInfo(pc, item, s -> s.transportState == 0 && s.playPoint >= 300);
    }

    @Test
    public void thumbnailFromRecorderIsServedByLocalWebServer() throws Exception {
        DeviceEntry rec = recorder();
        // CommandHandler is built without an activity, because only its content parameters are
        // needed here to build the recorder's thumbnail URL.
        String url = ThumbnailUrls.deviceUrl("127.0.0.1", rec, new CommandHandler(app, null, null).createContentParams(item(rec)));
        byte[][] thumb = {null};
        new RequestTask(app, 0, null, "0", url, null, (task, data, tag) -> thumb[0] = data).execute();
        await(() -> thumb[0] != null);
        assertEquals((byte) 0xff, thumb[0][0]); // JPEG
        assertEquals((byte) 0xd8, thumb[0][1]);

        // HttpdManager is a singleton, so the server may still be running from an earlier test.
        // Calling startServer only when isRunning is false keeps this step from failing in that
        // case.
        HttpdManager httpd = HttpdManager.getInstance();
        httpd.init(app, "/httpd");
        assertTrue(httpd.isRunning() || httpd.startServer());
        httpd.saveFile(new ByteArrayInputStream(thumb[0]), "/cont/thumb.jpg");
        // The root URL is joined to "cont/thumb.jpg" with no slash, so it must end in one for the
        // path to match the "/cont/thumb.jpg" saved above.
        try (InputStream in = new URL(httpd.getHttpdRootUrl() + "cont/thumb.jpg").openStream()) {
            assertArrayEquals(thumb[0], in.readAllBytes());
        }
    }

    @Test
    public void registrationOverRecorderCgiGivesDtcpExpiry() throws Exception {
        DeviceDescription d = recorder().deviceInfo;
        // The registration request needs a one-time key, which a sign-in would normally leave in
        // the application.
        app.setOneTimeKey("one-time-key-from-sign-in");
        app.getRequestManager().setNetworkDirect(false); // as the registration screens set it
        Object[] reply = {null, null};
        app.getRequestManager().registerDevice((status, detail) -> { reply[0] = status; reply[1] = detail; },
                false, "127.0.0.1", d.getRsregPort(), null);
        await(() -> reply[0] != null);
        // The expected expiry is today plus one year, formatted as yyyyMMdd.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        assertEquals(1, reply[0]);
        assertNotNull(reply[1]);
        // The detail is trimmed, so surrounding whitespace in the reply does not affect the date
        // comparison.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(nextYear.getTime()), ((String) reply[1]).trim());
    }
}
