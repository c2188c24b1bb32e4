/*
 * Drives MOJBrowserActivity under Robolectric the way the portal page would, while StubServers
 * runs for the length of each test. open records every activity it builds in opened, so tearDown
 * can destroy the ones still alive and closed() can destroy the one a test has just seen finish.
 * The page's side is simulated in two directions. post hands a JSON message to the WebView's
 * bridge and then idles the main looper. The app's answers arrive as URLs in the static list
 * AppLauncher.PageLog.loads, which awaitLoad consumes in order. call pairs these two steps.
 * openPortal builds on signedIn to reach the state most tests start from: the portal URL is loaded
 * and the recorder is confirmed as connected at home.
 */
package com.zennolor.avc.diga.main.activity;

import static com.zennolor.avc.diga.main.Phone.await;
import static com.zennolor.avc.diga.main.Phone.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.jni.HttpdManager;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.stubs.AppLauncher;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The portal browser (jobs 11, 12, 13, 15): MOJBrowserActivity started as a signed-in user has it,
 * the page's bridge messages handed to the WebView's JavaScript interface, the replies read back
 * from the javascript: URLs the app loads; against the cloud and recorder stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.PageLog.class)
public class BrowserJobsTest {
    /**
     * The tests expect this id to match the id the recorder reports, because watchStatus replies
     * and app.findDevice(REC) are checked against it.
     */
    private static final String REC = "0A1B2C3D4E5F6071";
    /**
     * The app is expected to append "&id=" plus the SHA-1 hex of REC to this start URL.
     */
    private static final String START = "https://www.portal.example/pmc/start?cid=C0000001";
    private MOJApplication app;
    /**
     * Each controller is kept so that its lifecycle can be driven to destroy. closed() removes the
     * last entry, so only screens still open reach tearDown.
     */
    private final List<ActivityController<MOJBrowserActivity>> opened = new ArrayList<>();
    private MOJBrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        // loads is static and survives from one test to the next, so it is cleared before anything
        // can be matched against it.
        AppLauncher.PageLog.loads.clear();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        for (ActivityController<MOJBrowserActivity> c : opened) {
            c.pause().stop().destroy();
        }
        StubServers.stop();
    }

    /** The state of a signed-in user: stored credentials and the registered LAN recorder selected. */
    private void signedIn() throws InterruptedException {
        // A status of 0 means no answer yet; any non-zero status ends the wait, whether the
        // request succeeded or not.
        if (app.getEncDeviceId() == null) { // the app's own id from the cloud, got at its first start
            int[] status = {0};
            app.getRequestManager().requestDeviceId(s -> status[0] = s);
            await(() -> status[0] != 0);
        }
        app.saveCredentials("alice@mail.example", "alice-pass");
        DeviceEntry rec = new DeviceEntry();
        // Selecting the first search result needs the Wi-Fi search from setUp to have found the
        // recorder.
        rec.deviceInfo = app.getDlnaManager().getSearchResults().get(0).ddd;
        app.setSelectedDevice(rec);
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume, so the activity is already loading its URL when
        // this returns.
        ActivityController<MOJBrowserActivity> c = Robolectric.buildActivity(MOJBrowserActivity.class,
                intent.setClass(app, MOJBrowserActivity.class)).setup();
        opened.add(c);
        browser = c.get();
    }

    /**
     * The browser as the splash screen opens it for a signed-in user (the stored sign-in is used),
     * once the portal is loaded and the recorder is connected at home; returns the loaded URL.
     */
    private String openPortal() throws Exception {
        signedIn();
        open(new Intent());
        String start = awaitLoad(START);
        // The page reports its last known status as "disconnect", and the reply carries the app's
        // current status for REC.
        JSONObject status = call("watchStatus", "ws", "\"status\":\"disconnect\",\"deviceId16\":\"" + REC + "\"");
        assertEquals("connected_home", status.get("status"));
        return start;
    }

    /** The browser has left for another screen: the system pauses and destroys it. */
    private void closed() {
        assertTrue(browser.isFinishing());
        // This always destroys the most recently opened controller, so it must be called right
        // after the screen that was opened last has finished.
        opened.remove(opened.size() - 1).pause().stop().destroy();
    }

    private WebView web() {
        return (WebView) browser.findViewById(R.id.moj_webview);
    }

    /** Waits for the app to load a URL starting with prefix; returns it (and drops earlier loads). */
    private static String awaitLoad(String prefix) throws InterruptedException {
        String[] found = {null};
        await(() -> {
            while (found[0] == null && !AppLauncher.PageLog.loads.isEmpty()) {
                String url = AppLauncher.PageLog.loads.remove(0);
                found[0] = url.startsWith(prefix) ? url : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The page's script calls mojIf.<method>(params, fn). */
    private void post(String method, String fn, String params) throws Exception {
        // The extra parameters are spliced into the JSON only when they are non-empty. For
        // example, ("appExit", "x1", "\"logout\":\"1\"") produces
        // {"_className":"mojIf","_methodName":"appExit","_outputFunc":"x1","logout":"1"}.
        AppLauncher.postFromPage(web(), "{\"_className\":\"mojIf\",\"_methodName\":\"" + method + "\",\"_outputFunc\":\""
                + fn + "\"" + (params.isEmpty() ? "" : "," + params) + "}");
        // Idling the main looper runs any work the bridge posted to it, so its effects are visible
        // when post returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reply the page's function fn receives next: javascript:fn({...}); */
    private static JSONObject reply(String fn) throws Exception {
        String url = awaitLoad("javascript:" + fn + "(");
        // The text between the first '(' and the last ')' is parsed as JSON.
        // "javascript:a1({\"result\":\"success\"});" yields {"result":"success"}, and the trailing
        // ';' is left out.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    private JSONObject call(String method, String fn, String params) throws Exception {
        post(method, fn, params);
        return reply(fn);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to the char with the same value, so binary bodies such as
            // JPEG data can be checked with charAt.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    private Intent nextStarted() {
        // Each call pops one recorded start, so the same Intent is never seen twice. It returns
        // null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(int id) {
        browser.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portalOpensWithStoredSignInAndConnectsAtHome() throws Exception {
        String start = openPortal();
        assertEquals(START + "&id=" + Utils.sha1Hex(REC), start);
        assertNotNull(app.getOneTimeKey());

        // The page has loaded: the app hands it the address of mojIf.js on the local web server.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), start);
        String script = awaitLoad("javascript:mojIfOnGetScriptUrl('");
        // The script URL is the text between the first and last single quote of the javascript:
        // call.
        String scriptUrl = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
        assertTrue(scriptUrl, scriptUrl.matches("http://127\\.0\\.0\\.1:\\d+/moj/mojIf\\.js"));
        try (InputStream asset = app.getAssets().open("moj/mojIf.js")) {
            // Both sides are decoded the same way, so the text comparison is equal to a
            // byte-for-byte comparison of the asset and the served file.
            assertEquals(new String(asset.readAllBytes(), "ISO-8859-1"), fetch(scriptUrl));
        }

        // Background re-pairing: the recorder's pairing (none yet) is renewed 10 s after the portal opens.
        assertNull(app.findDevice(REC).getPairingDate());
        // Advancing the main looper by 11 s moves it past the 10 s delay. The pairing itself then
        // finishes asynchronously, so the next line polls for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> Utils.formatToday().equals(app.findDevice(REC).getPairingDate()));
        // The expiry date must be exactly eight digits once trimmed.
        assertTrue(app.findDevice(REC).getDtcpExpireDate().trim().matches("\\d{8}"));
    }

    @Test
    public void awayFromHomeThePushUrlOpensAndTheRecorderIsReachedOverP2p() throws Exception {
        signedIn();
        // Moving to mobile data takes the phone off the home LAN before the browser opens.
        network(ConnectivityManager.TYPE_MOBILE);
        String push = "https://guide.service.example/rec?item=42";
        open(new Intent().putExtra("EXTRA_URL", push).putExtra("PUSH", true).putExtra("EXTRA_INITIAL_CONNECT_STATE", 2));
        String loaded = awaitLoad("https://");
        // The push URL already has a query string, so the one-time key is expected to be joined to
        // it with '&'.
        assertEquals(push + "&onetimekey=" + app.getOneTimeKey(), loaded);

        JSONObject status = call("watchStatus", "ws", "\"status\":\"connecting_p2p\",\"deviceId16\":\"" + REC + "\"");
        // Away from home the recorder is reported as connected_inet, where at home it was
        // connected_home.
        assertEquals("connected_inet", status.get("status"));
        assertEquals(REC, status.get("deviceId16"));
    }

    @Test
    public void withoutNetworkTheErrorPanelLeadsToSignIn() throws Exception {
        signedIn();
        // A type of -1 leaves the phone with no network, so the error panel must already be
        // visible right after create.
        network(-1);
        open(new Intent().putExtra("EXTRA_URL", START));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.connect_err).getVisibility());
        assertEquals(app.getString(R.string.error_message_mobile_network_err),
                ((TextView) browser.findViewById(R.id.connect_err_text)).getText().toString());
        // The OK button on the error panel must lead to LoginActivity and finish the browser.
        click(R.id.connent_err_ok_button);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        closed();
    }

    @Test
    public void bridgeCommandsReplyToThePage() throws Exception {
        openPortal();
        JSONObject init = call("appInit", "a1", "");
        // The version comes back as the integer 3, not as a string.
        assertEquals(3, init.get("version"));
        assertEquals("success", init.get("result"));
        assertEquals("Living Room Recorder",
                call("getDeviceInfo", "a2", "\"deviceId16\":\"" + REC + "\",\"infoKey\":\"friendlyName\"").get("infoValue"));
        assertEquals(REC, call("getStatus", "a3", "\"deviceId16\":\"" + REC + "\"").get("deviceId16"));

        assertEquals("success", call("openWebBrowserApp", "a4", "\"url\":\"https://www.portal.example/help\"").get("result"));
        // The help URL is expected in a separate ACTION_VIEW intent, while the portal itself stays
        // loaded.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.portal.example/help", view.getDataString());

        // A drag started by the page: the icon dropped on the renderer area is told to its callback.
        assertEquals("success", call("startDrag", "a5", "\"deviceId16\":\"" + REC + "\",\"contentSourceType\":\"rec\","
                + "\"drag\":\"{\\\"ctrlType\\\":\\\"1\\\",\\\"callbackFunction\\\":\\\"dragged\\\"}\"").get("result"));
        // The drag parameters are a JSON string nested inside the message, which is why they are
        // escaped twice. All three touch events share one down time and the point (40, 40).
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            web().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 40, 40, 0));
        }
        // The drop reply goes to the callbackFunction named inside the drag parameters
        // ("dragged"), not to a5. The ctrlType sent as "1" comes back as the integer 1.
        JSONObject drop = reply("dragged");
        assertEquals("success", drop.get("result"));
        assertEquals(1, drop.get("ctrlType"));

        // The back key is reported to the page that watches it, instead of closing the browser.
        post("watchKeyEvent", "k1", "\"keyType\":\"1\"");
        // While a watch on keyType 1 is pending, the back key is sent to the page and the browser
        // stays open.
        browser.onBackPressed();
        JSONObject key = reply("k1");
        assertEquals(1, key.get("keyType"));
        assertEquals("3000000006", key.get("reason"));
        assertFalse(browser.isFinishing());
        post("watchKeyEvent", "k2", "\"keyType\":\"1\"");
        post("cancelWatchKeyEvent", "k3", "\"keyType\":\"1\"");
        // k2 must be read before k3. awaitLoad throws away every load before the first match, so
        // reading k3 first would lose k2's reply.
        assertEquals("success", reply("k2").get("result"));
        assertEquals("success", reply("k3").get("result"));
        // With every watch cancelled, the back key closes the browser again.
        browser.onBackPressed();
        closed();
    }

    @Test
    public void showScreenOpensTheScreenItNames() throws Exception {
        // Each row pairs a screenType with the activity it should start. Only "induction" is
        // expected to set NOLOGIN to true.
        String[][] screens = {{"dev_regist", DeviceRegistActivity.class.getName()},
                {"dev_select", DeviceSelectOnLoginActivity.class.getName()}, {"induction", LoginSelectActivity.class.getName()}};
        for (String[] screen : screens) {
            // A fresh portal is opened on every pass, because each showScreen here finishes the
            // browser and closed() destroys it.
            openPortal();
            assertEquals("success", call("showScreen", "s2", "\"screenType\":\"" + screen[0] + "\"").get("result"));
            Intent next = nextStarted();
            assertEquals(screen[1], next.getComponent().getClassName());
            assertEquals(screen[0].equals("induction"), next.getBooleanExtra("NOLOGIN", false));
            closed();
        }

        openPortal();
        // p2p_check is shown inside the browser as a fragment, so no activity is started and the
        // browser stays open.
        assertEquals("success", call("showScreen", "s1", "\"screenType\":\"p2p_check\"").get("result"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fragment_p2pcheck).getVisibility());
        browser.onBackPressed(); // closes the check: the recorder is connected again
        assertEquals(View.GONE, browser.findViewById(R.id.fragment_p2pcheck).getVisibility());
        assertEquals("connected_home", call("watchStatus", "w", "\"status\":\"disconnect\",\"deviceId16\":\"" + REC + "\"").get("status"));
    }

    @Test
    public void reloadSignsInAgainAndAppExitLogsOut() throws Exception {
        openPortal();
        String token = app.getOneTimeKey();
        // No reply to r1 is read. The next https load must be the same start URL, now with a new
        // one-time key.
        post("reloadWithNewOnetimekey", "r1", "");
        assertEquals(START + "&id=" + Utils.sha1Hex(REC), awaitLoad("https://"));
        assertNotNull(app.getOneTimeKey());
        assertFalse(app.getOneTimeKey().equals(token));

        // Logging out must reply with success, start LoginSelectActivity, and clear both the user
        // name and the stored devices.
        post("appExit", "x1", "\"logout\":\"1\"");
        assertEquals("success", reply("x1").get("result"));
        assertEquals(LoginSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        closed();
        assertNull(app.getUserName());
        assertTrue(app.getDeviceEntries().isEmpty());
    }

    @Test
    public void thumbnailsComeFromTheRecorderThroughTheLocalServerCache() throws Exception {
        openPortal();
        String item = "\"deviceId16\":\"" + REC + "\",\"contentSourceType\":\"rec\",\"diskId\":\"1\",\"contentId\":\"00000042\"";
        JSONObject thumb = call("getThumbnailUrl", "t1", item);
        assertEquals("success", thumb.get("result"));
        String url = thumb.getString("url");
        // Only the first two bytes are checked, against the JPEG start marker.
        String jpeg = fetch(url);
        assertEquals(0xff, jpeg.charAt(0));
        assertEquals(0xd8, jpeg.charAt(1));
        // The second request for the same item must return the same URL.
        assertEquals(url, call("getThumbnailUrl", "t2", item).get("url")); // from the cache
        assertEquals("success", call("cancelGetThumbnailUrl", "t3", "").get("result"));

        // Leaving the browser empties the cache on the local web server.
        opened.get(0).pause().resume();
        try {
            // The path is rebuilt from "cont/" onward under the server root. The stream cannot be
            // opened for a 404, so HttpURLConnection throws FileNotFoundException.
            fetch(HttpdManager.getInstance().getHttpdRootUrl() + url.substring(url.indexOf("cont/")));
            // Getting here means the file was still served after the cache should have been
            // emptied.
            throw new AssertionError("still cached: " + url);
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    @Test
    public void badParametersAndBusyRequestsAreRefused() throws Exception {
        openPortal();
        // Each row names a method and bad parameters for it: an unknown status, an unknown device
        // id, a missing url, a key type that is not a number, a missing screen type, and a
        // thumbnail for an unknown device.
        String[][] bad = {{"watchStatus", "\"status\":\"asleep\",\"deviceId16\":\"" + REC + "\""},
                {"getStatus", "\"deviceId16\":\"FFFFFFFFFFFFFFFF\""}, {"openWebBrowserApp", ""},
                {"watchKeyEvent", "\"keyType\":\"x\""}, {"showScreen", ""},
                {"getThumbnailUrl", "\"deviceId16\":\"FFFFFFFFFFFFFFFF\",\"contentSourceType\":\"rec\",\"contentId\":\"1\""}};
        for (String[] b : bad) {
            JSONObject r = call(b[0], "e", b[1]);
            // The method name is the assertion message, so a failure shows which row failed.
            assertEquals(b[0], "error", r.get("result"));
            assertEquals(b[0], "1000000002", r.get("reason"));
        }
        // No refused call may start a screen or close the browser.
        assertNull(nextStarted());
        assertFalse(browser.isFinishing());

        post("watchKeyEvent", "k1", "\"keyType\":\"1\"");
        // A second watch while one is still pending is refused with a different reason code from
        // the bad-parameter one.
        assertEquals("1000000001", call("watchKeyEvent", "k2", "\"keyType\":\"1\"").get("reason"));
        post("showScreen", "d1", "\"screenType\":\"dev_detail\"");
        // A second dev_detail while the first is still open gets the bad-parameter reason.
        assertEquals("1000000002", call("showScreen", "d2", "\"screenType\":\"dev_detail\"").get("reason"));
    }

    @Test
    public void overlaysSetPlaybackAndQualityAndClose() throws Exception {
        openPortal();
        // The reply to s1 is never read. The success reply when the setting screen closes goes to
        // the function named "setting", as checked below.
        post("showScreen", "s1", "\"screenType\":\"setting\"");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fragment_setting).getVisibility());
        assertEquals("alice@mail.example", ((TextView) browser.findViewById(R.id.setting_user_name)).getText().toString());
        click(R.id.setting_advanced);
        // Choosing the second play mode and the medium buffer stores METHOD2 and a 6-second
        // buffer.
        click(R.id.play_mode_two_layout);
        click(R.id.medium_buffer_layout);
        assertEquals("METHOD2", app.getPlaybackMethod());
        assertEquals(6, app.getBufferSec());
        click(R.id.init_advanced_setting);
        // Resetting the advanced settings asks for confirmation first, and only the positive
        // button puts back the defaults.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPlaybackMethodDefault(), app.getPlaybackMethod());
        assertEquals(app.getBufferSecDefault(), app.getBufferSec());
        browser.onBackPressed(); // closes the playback settings
        shadowOf(Looper.getMainLooper()).idle();
        // The back key removes the playback-settings views, so findViewById no longer finds them.
        assertNull(browser.findViewById(R.id.play_mode_two_layout));
        click(R.id.setting_back_img);
        assertEquals("success", reply("setting").get("result"));
        assertEquals(View.GONE, browser.findViewById(R.id.fragment_setting).getVisibility());

        // call consumes the reply to e1. The reply sent when the screen closes goes to the
        // function named "eula".
        assertEquals("success", call("showScreen", "e1", "\"screenType\":\"eula\"").get("result"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fragment_eula).getVisibility());
        click(R.id.eula_return_back);
        assertEquals("success", reply("eula").get("result"));
        assertEquals(View.GONE, browser.findViewById(R.id.fragment_eula).getVisibility());

        post("showScreen", "d1", "\"screenType\":\"dev_detail\"");
        ListView inet = (ListView) browser.findViewById(R.id.picture_quality_options_of_inet);
        // The third row (index 2) of the internet quality list stores "EP" for the recorder.
        inet.performItemClick(inet.getChildAt(2), 2, 2);
        assertEquals("EP", app.findDevice(REC).getInetQuality());
        click(R.id.device_detail_back_img);
        assertEquals("success", reply("d1").get("result"));
        assertEquals(View.GONE, browser.findViewById(R.id.fragment_device_detail).getVisibility());
        // Once every overlay is closed, the WebView is visible again.
        assertEquals(View.VISIBLE, web().getVisibility());
    }

    @Test
    public void settingsLogoutLogsOutEveryDevice() throws Exception {
        openPortal();
        // The reply given after logout is sent to the function named by screenType ("closed"), not
        // to s1.
        post("startSetting", "s1", "\"screenType\":\"closed\"");
        click(R.id.setting_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only after the confirmation dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", reply("closed").get("result"));
        assertEquals(LoginSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        closed();
        assertNull(app.getUserName());
        assertTrue(app.getDeviceEntries().isEmpty());
    }
}
