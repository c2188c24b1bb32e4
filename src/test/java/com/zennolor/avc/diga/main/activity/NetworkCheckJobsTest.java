/*
 * Exercises the P2P network check under Robolectric, both as P2PCheckActivity and as the overlay
 * inside MOJBrowserActivity, against local servers that every test starts in joinHomeWifi and
 * stops in tearDown. Before opening a screen, a test obtains the device secret through the
 * RequestManager. Each click drains the main looper. runCheck presses the run button and polls
 * until the result WebView exists, then reads the HTML that was loaded into it. Assertions then
 * check CloudStub's recorded log uploads and health-check switch, the application's registered
 * flag and the next activity it started.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.stubs.CloudStub;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the network (P2P) check, as its own screen and as the browser's overlay, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckJobsTest {
    /**
     * Fetched in joinHomeWifi for each test; the cast gives access to MOJApplication's own getters
     * used by every helper and test.
     */
    private MOJApplication app;

    @Before
    public void joinHomeWifi() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Example Mobile"); // as Android: never null
        // Every test begins on Wi-Fi, so the check and the browser see the home network unless a
        // test changes it.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Pairs with StubServers.start in joinHomeWifi, so the servers run for one test at a time.
        StubServers.stop();
    }

    /**
     * The callback ignores the status. Only the polled result matters: the application must end up
     * holding an encrypted device id. The test that covers a missing secret skips this helper on
     * purpose.
     */
    private void obtainSecret() throws InterruptedException {
        app.getRequestManager().requestDeviceId(status -> { });
        await(() -> app.getEncDeviceId() != null);
    }

    /**
     * findViewById returns null for a missing id, so the test fails at isShown. The assertion also
     * rejects clicking a hidden control. idle() runs whatever the click posted before the caller's
     * next assertion.
     */
    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start on the check screen; waits for the result page and returns the HTML it shows. */
    private static String runCheck(Activity screen) throws InterruptedException {
        click(screen, R.id.p2pcheck_exec_button);
        // The progress screen must already show right after the click, while the check is still
        // running.
        assertTrue(screen.findViewById(R.id.progress_screen).isShown());
        // The result page is created only once the check ends, so its WebView id is polled for
        // rather than read at once.
        await(() -> screen.findViewById(R.id.p2pcheck_result_webview) != null);
        // The shadow reports the data given to loadDataWithBaseURL, so the page is compared as
        // text without rendering it.
        return shadowOf((WebView) screen.findViewById(R.id.p2pcheck_result_webview)).getLastLoadDataWithBaseURL().data;
    }

    private P2PCheckActivity startCheckScreen() {
        // setup() runs create, start, resume and visible, so views are laid out and isShown can be
        // true.
        return Robolectric.buildActivity(P2PCheckActivity.class, new Intent(app, P2PCheckActivity.class)).setup().get();
    }

    @Test
    public void checkSendsTheFourDigitResultAndShowsTheCloudsPageThenAgainAndFinish() throws Exception {
        obtainSecret();
        P2PCheckActivity check = startCheckScreen();
        // On the first page Skip is offered and the back arrow is not.
        assertTrue(check.findViewById(R.id.p2pcheck_skip_button).isShown());
        assertFalse(check.findViewById(R.id.p2pcheck_back_img).isShown());
        // Continue leads to the page whose run button runCheck presses.
        click(check, R.id.p2pcheck_continue_button);
        String page = runCheck(check);
        // (?s) lets .* cross the newlines in the page. \d{4} accepts exactly four digits, e.g.
        // "Network check 0123".
        assertTrue(page, page.matches("(?s).*<h1>Network check \\d{4}</h1>.*")); // built by the cloud from checkNat's digits
        assertEquals(1, CloudStub.logFiles().size()); // the measurement log went up too
        click(check, R.id.p2pcheck_again_button);
        // Again returns to the run step, so a second full check completes on the same screen.
        assertTrue(runCheck(check).contains("Network check"));
        click(check, R.id.p2pcheck_finish_button);
        assertTrue(app.isDeviceRegistered()); // check done: not shown at the next start
        // getNextStartedActivity returns the intent that Finish launched.
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());

        // a check started again before the last result is handled hears only its own result
        List<Integer> heard = new ArrayList<>();
        // This handler has no callback, so the check's result message stays queued on the main
        // looper, which is not idled until later.
        app.getNetworkCheckManager().startCheck(new Handler(Looper.getMainLooper()), 4);
        // The loop waits up to 300 × 20 ms = 6 s for the third log, which comes from this check
        // after the two screen runs. It sleeps instead of idling so the message is not handled
        // yet.
        for (int i = 0; i < 300 && CloudStub.logFiles().size() < 3; i++) Thread.sleep(20); // its result waits in the queue
        app.getNetworkCheckManager().startCheck(new Handler(Looper.getMainLooper(), m -> heard.add(m.what)), 4);
        await(() -> CloudStub.logFiles().size() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // After both checks uploaded (four logs) and the looper ran, the recording handler must
        // have seen exactly one message with what 1. That message is the second check's own
        // result, not the first one's.
        assertEquals(List.of(1), heard);
    }

    @Test
    public void failedHealthCheckShowsTheErrorPageWithoutANatCheckAndBackLeadsToSkip() throws Exception {
        obtainSecret();
        // This must be set before the screen opens and the check runs.
        CloudStub.healthCheckDown = true;
        P2PCheckActivity check = startCheckScreen();
        click(check, R.id.p2pcheck_continue_button);
        // On failure the result WebView shows exactly the connect-error string.
        assertEquals(app.getString(R.string.error_message_connect_err), runCheck(check));
        // No log was uploaded, so no measurement followed the failed health check.
        assertTrue(CloudStub.logFiles().isEmpty());
        click(check, R.id.p2pcheck_back_img); // back to the check screen
        click(check, R.id.p2pcheck_back_img); // and to the top
        // Skipping still marks the device registered and moves on to LoginSelectActivity.
        click(check, R.id.p2pcheck_skip_button);
        assertTrue(app.isDeviceRegistered());
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserOverlayRunsTheCheckAndClosesOnFinish() throws Exception {
        obtainSecret();
        // Saved credentials make the overlay treat the user as signed in, which is why Skip is
        // hidden below.
        app.saveCredentials("alice@mail.example", "alice-pass");
        await(() -> app.getDlnaManager().getSearchResults() != null); // the recorder is on the home LAN: no P2P link
        DeviceEntry recorder = new DeviceEntry();
        // The first discovered recorder's description becomes the selected device for the
        // browser's connection.
        recorder.deviceInfo = app.getDlnaManager().getSearchResults().get(0).ddd;
        app.setSelectedDevice(recorder);
        ActivityController<MOJBrowserActivity> controller = Robolectric.buildActivity(MOJBrowserActivity.class,
                new Intent(app, MOJBrowserActivity.class).putExtra("EXTRA_URL", "https://www.portal.example/pmc/start")).setup();
        MOJBrowserActivity browser = controller.get();
        WebView page = browser.findViewById(R.id.moj_webview);
        // This is the bridge JSON a page sends: class, method, the screen to show and "cb", the
        // callback the reply is sent to.
        browser.handleScriptMessage("{\"_className\":\"mojIf\",\"_methodName\":\"showScreen\",\"screenType\":\"p2p_check\",\"_outputFunc\":\"cb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page is answered at once through a javascript: URL, before the check itself is run.
        assertEquals("javascript:cb({\"result\":\"success\",\"reason\":\"0000000000\"});", shadowOf(page).getLastLoadedUrl());
        assertFalse(browser.findViewById(R.id.p2pcheck_skip_button).isShown()); // signed in: Menu instead
        click(browser, R.id.p2pcheck_continue_button);
        assertTrue(runCheck(browser).contains("Network check"));
        click(browser, R.id.p2pcheck_finish_button);
        // Finish hides the overlay's container instead of closing the browser.
        assertEquals(View.GONE, browser.findViewById(R.id.fragment_p2pcheck).getVisibility());
        controller.pause(); // the link to the recorder stops before the stand-ins do
    }

    @Test
    public void withoutADeviceSecretTheCheckWaitsForItEvenAcrossLeavingTheApp() throws Exception {
        // Only the cloud goes down; the other servers keep running.
        CloudStub.stop(); // the cloud cannot be reached while the screen opens
        ActivityController<P2PCheckActivity> controller = Robolectric.buildActivity(P2PCheckActivity.class,
                new Intent(app, P2PCheckActivity.class)).setup();
        await(() -> true);
        // With the cloud unreachable while the screen opened, no secret was stored.
        assertNull(app.getEncDeviceId());
        CloudStub.start();
        // Pressing Continue without a secret shows a waiting dialog instead of the run page.
        click(controller.get(), R.id.p2pcheck_continue_button);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        controller.pause(); // the user leaves for a moment while it waits, and comes back
        long back = System.currentTimeMillis() + 1000;
        // About one second of wall-clock time passes while the activity is paused.
        await(() -> System.currentTimeMillis() >= back);
        controller.resume();
        await(() -> controller.get().findViewById(R.id.p2pcheck_exec_button) != null);
        assertNotNull(app.getEncDeviceId());
        // After resume the secret arrives, the run page appears and the waiting dialog is
        // dismissed.
        assertFalse(wait.isShowing());
    }

    @Test
    public void pageAsksForTheCheckBeforeTheRecorderConnectionHasStarted() {
        MOJBrowserActivity browser = Robolectric.buildActivity(MOJBrowserActivity.class, new Intent(app, MOJBrowserActivity.class)
                .putExtra("EXTRA_URL", "https://www.portal.example/pmc/start")).create().start().get();
        browser.handleScriptMessage("{\"_className\":\"mojIf\",\"_methodName\":\"showScreen\",\"screenType\":\"p2p_check\",\"_outputFunc\":\"cb\"}");
        // Visibility and presence are checked instead of isShown, because the activity was never
        // resumed.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fragment_p2pcheck).getVisibility());
        assertNotNull(browser.findViewById(R.id.p2pcheck_continue_button));
    }
}
