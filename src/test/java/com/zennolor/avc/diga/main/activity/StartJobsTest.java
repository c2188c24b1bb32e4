/*
 * Exercises the app's start-up flow screen by screen: launch routing, push start, the tutorial,
 * the licence, login select, login, and DTCP and network handling. Each test stores state through
 * MOJApplication and builds a screen from an intent with Robolectric. It then clicks views and
 * checks either the next queued start, read with next(), or the latest alert, answered with
 * answer(). The stub servers run on Wi-Fi for every test unless a test switches the network.
 * tearDown stops the servers and resets the DTCP flag so no test sees another's setting.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zennolor.avc.diga.main.AppPrefs;
import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.Fixtures;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.ConnectionThread;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.stubs.CloudStub;
import com.zennolor.avc.diga.stubs.ShadowDLNAConnect;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-6 and 18 of shared/JOBS.md (the start up to login), driven from the screens' intents against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The account the cloud stub accepts with alice-pass; the login test also sends a wrong
     * password for it.
     */
    private static final String ALICE = "alice@mail.example";
    private MOJApplication app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Reset so that later tests get a DTCP-capable device again.
        ShadowDLNAConnect.dtcpUnsupported = false;
        StubServers.stop();
    }

    /**
     * Waits through await until the wall clock passes ms. Tests use it to show that nothing opens
     * within the splash delay.
     */
    private static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The next screen (or page outside the app) the app opens. */
    private Intent next() throws InterruptedException {
        // Polls until a start is queued, then removes it from the queue, so successive calls
        // return successive starts in order.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * An outside page is expected as an ACTION_VIEW intent whose data string is the URL.
     */
    private static void opensPage(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces any component already in the intent, such as the launcher's, so the
        // given screen is always the one built.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles the main looper so that work posted by the click, such as dialogs or started
        // screens, happens before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next alert, answers it with its positive button and returns its message. */
    private static String answer() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting after taking the dialog makes the next answer() wait for a new alert instead
        // of returning this one again; the message is read before the click dismisses it.
        ShadowAlertDialog.reset();
        CharSequence message = shadowOf(dialog).getMessage();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(message);
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** The cloud's device id and secret, as the first screen fetches them. */
    private void obtainSecret() throws InterruptedException {
        // The status is ignored; the wait is on the encrypted device id the app stores once the
        // request completes.
        app.getRequestManager().requestDeviceId(status -> { });
        await(() -> app.getEncDeviceId() != null);
    }

    /** The licence agreed to on an earlier start. */
    private void agreed() {
        // Stores the current licence, EEA licence, privacy and app versions and clears the
        // first-start flag, as an earlier agreement would. EEA version 2 is also the value the
        // non-EEA licence test uses to get the ordinary licence text.
        app.storeEulaVersion();
        app.storeEulaEeaVersion();
        app.storePrivacyVersion();
        app.clearEula();
        app.setEulaEeaVersion(2);
        app.storeAppVersion();
    }

    /** A newer version of the app is installed. */
    private void appUpdate() {
        // Raises the installed version code by one, so the stored app version becomes older than
        // the installed one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
    }

    /** The user starts the app from its icon; returns the screen the splash opens. */
    private Intent launch() throws InterruptedException {
        SplashActivity splash = start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = next();
        // The splash must finish itself once it has queued the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    private static void scrollToEnd(EULAActivity eula) {
        ScrollView scroll = eula.findViewById(R.id.eula_scroll);
        // Scrolling by the content height reaches the bottom whatever the scroll view's own height
        // is; the licence screen unlocks its controls on that.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    private static void type(LoginActivity login, String id, String password) {
        ((TextView) login.findViewById(R.id.edittext_login_id)).setText(id);
        ((TextView) login.findViewById(R.id.edittext_password)).setText(password);
    }

    // ---- job 1: launch

    @Test
    public void firstLaunchShowsTheSplashThenTheTutorial() throws Exception {
        opens(MOJTopActivity.class, launch());
        // Back during the splash's second: it goes, and nothing opens after it.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(SplashFromPushActivity.class).setup().pause().stop().destroy();
        run(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchesRouteByWhatIsStored() throws Exception {
        // Each launch below adds one stored fact, and the route moves one step: network check,
        // login select, login, and then the portal. The app update then sends the next launch back
        // to the licence with APPVERSION_UP.
        agreed();
        opens(P2PCheckActivity.class, launch());
        app.setPrivacyAcceptedEea(true); // the network check is done
        opens(LoginSelectActivity.class, launch());
        app.setSelectedDevice(Fixtures.recorder()); // set up, but signed in with no account yet
        opens(LoginActivity.class, launch());
        app.setLoggedIn(true);
        app.setPrivacyAccepted(true); // the portal was reached with an account
        opens(MOJBrowserActivity.class, launch());
        appUpdate();
        Intent eula = launch();
        opens(EULAActivity.class, eula);
        assertTrue(eula.getBooleanExtra("APPVERSION_UP", false));
    }

    // ---- job 2: push start

    @Test
    public void pushStartHandsOnAUrlOfTheServiceAndIgnoresOthers() throws Exception {
        agreed();
        app.setPrivacyAcceptedEea(true);
        app.setPrivacyAccepted(true);
        // A URL under the service's base is handed to the browser unchanged, with PUSH set.
        String url = UrlConstants.getRvBaseUrl() + "dc/rvs/news.html";
        start(SplashFromPushActivity.class, new Intent().putExtra("url", url));
        Intent browser = next();
        opens(MOJBrowserActivity.class, browser);
        assertEquals(url, browser.getStringExtra("EXTRA_URL"));
        assertTrue(browser.getBooleanExtra("PUSH", false));

        // A URL on another host opens nothing, and that splash stays open.
        SplashFromPushActivity other = start(SplashFromPushActivity.class, new Intent().putExtra("url", "https://other.example/news.html"));
        run(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(other.isFinishing());
    }

    // ---- job 3: tutorial

    @Test
    public void tutorialPagesArrowsAndIndicatorThenAreaDialogOpensTheLicence() throws Exception {
        MOJTopActivity top = start(MOJTopActivity.class);
        ViewPager pager = top.findViewById(R.id.pager);
        // Reflection reads the indicator's private field current to check which page it marks.
        Field current = top.indicator.getClass().getDeclaredField("current");
        current.setAccessible(true);
        // There are five pages. The back arrow is hidden on page 0 and the next arrow on page 4;
        // after four forward clicks and one back click, the indicator follows to page 3.
        assertEquals(5, top.indicator.getCount());
        assertEquals(View.INVISIBLE, top.previewButton.getVisibility());
        click(top, R.id.next_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, current.getInt(top.indicator));
        assertEquals(View.VISIBLE, top.previewButton.getVisibility());
        for (int i = 0; i < 3; i++) {
            click(top, R.id.next_pager);
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, top.nextButton.getVisibility());
        click(top, R.id.preview_pager);
        assertEquals(3, current.getInt(top.indicator));
        assertEquals(View.VISIBLE, top.nextButton.getVisibility());

        click(top, R.id.close_text);
        // The positive answer is stored as region 1 before the licence opens and the tutorial
        // finishes.
        answer(); // Yes: in the EEA
        assertEquals(1, app.getEulaRegion());
        opens(EULAActivity.class, next());
        assertTrue(top.isFinishing());
    }

    // ---- job 4: licence

    @Test
    public void eeaLicenceUnlocksByScrollAndCheckBoxAndAgreeStoresTheVersions() throws Exception {
        // EEA version 1 shows the EEA text and a check box. Scrolling enables only the box, and
        // ticking the box is what enables Agree.
        app.setEulaEeaVersion(1);
        EULAActivity eula = start(EULAActivity.class);
        assertTrue(((TextView) eula.findViewById(R.id.eula_text)).getText().toString().contains("(EEA)"));
        assertFalse(eula.agreementCheckBox.isEnabled());
        scrollToEnd(eula);
        assertTrue(eula.agreementCheckBox.isEnabled());
        assertFalse(eula.agreeButton.isEnabled());
        eula.agreementCheckBox.performClick();
        assertTrue(eula.agreeButton.isEnabled());
        click(eula, R.id.eula_agree);
        assertFalse(app.isEulaAccepted()); // no longer a first start
        // Agreeing stores version 1 for the licence, the EEA licence and the EEA privacy policy,
        // plus the app version code, and then opens the network check.
        assertEquals(1, AppPrefs.getEulaVersion(app));
        assertEquals(1, AppPrefs.getEulaEeaVersion(app));
        assertEquals(1, AppPrefs.getPrivacyPolicyEeaVersion(app));
        assertEquals(1, AppPrefs.getAppVersionCode(app));
        assertEquals(1, app.getEulaRegion());
        opens(P2PCheckActivity.class, next());
    }

    @Test
    public void licenceOutsideTheEeaUnlocksAgreeByScrollAndDisagreeReturnsToTheTutorial() throws Exception {
        // Version 2 shows the ordinary licence: there is no check box, and scrolling alone enables
        // Agree.
        app.setEulaEeaVersion(2);
        EULAActivity eula = start(EULAActivity.class);
        assertFalse(((TextView) eula.findViewById(R.id.eula_text)).getText().toString().contains("(EEA)"));
        assertEquals(View.GONE, eula.agreementCheckBox.getVisibility());
        assertFalse(eula.agreeButton.isEnabled());
        scrollToEnd(eula);
        assertTrue(eula.agreeButton.isEnabled());
        // Disagreeing returns to the tutorial and leaves the first-start flag set.
        click(eula, R.id.eula_disagree);
        opens(MOJTopActivity.class, next());
        assertTrue(app.isEulaAccepted());
    }

    @Test
    public void licenceAfterAnAppUpdateSignsInAndTransfersTheStoredDevices() throws Exception {
        agreed();
        app.setPrivacyAcceptedEea(true);
        app.setPrivacyAccepted(true);
        // Credentials, a selected recorder and the cloud secret are stored first, because after an
        // update the licence screen signs in and moves the stored devices to the account.
        app.saveCredentials(ALICE, "alice-pass");
        DeviceEntry recorder = Fixtures.recorder();
        app.setSelectedDevice(recorder);
        obtainSecret();
        appUpdate();
        // needsUpdateCheck turns true with the raised version and must be false again once the
        // flow completes.
        assertTrue(app.needsUpdateCheck());
        EULAActivity eula = start(EULAActivity.class, new Intent().putExtra("APPVERSION_UP", true));
        assertEquals(View.GONE, eula.findViewById(R.id.eula_disagree).getVisibility());
        click(eula, R.id.eula_next); // the area is known: the notice goes
        // The notice is removed from the layout rather than hidden, so the lookup returns null.
        assertNull(eula.findViewById(R.id.eula_next));
        scrollToEnd(eula);
        click(eula, R.id.eula_agree);
        opens(MOJBrowserActivity.class, next());
        // The recorder's id being among the cloud stub's machines for Alice shows that the
        // transfer took place.
        assertTrue(CloudStub.accountMachines(ALICE).contains(recorder.deviceInfo.getDeviceId()));
        assertFalse(app.needsUpdateCheck());
    }

    @Test
    public void licenceAfterAnAppUpdateWithNoStoredDevicesSignsInAndGoesOn() throws Exception {
        agreed();
        app.setPrivacyAcceptedEea(true);
        app.saveCredentials(ALICE, "alice-pass"); // signed in once, no recorder registered yet
        obtainSecret();
        appUpdate();
        EULAActivity eula = start(EULAActivity.class, new Intent().putExtra("APPVERSION_UP", true));
        click(eula, R.id.eula_next);
        scrollToEnd(eula);
        click(eula, R.id.eula_agree);
        // With no stored device the flow goes to login select instead of the portal; a one-time
        // key still being present shows that sign-in happened.
        opens(LoginSelectActivity.class, next());
        assertNotNull(app.getOneTimeKey()); // signed in
    }

    @Test
    public void longPressOnTheLicenceIconShowsTheHiddenVersionAndDeviceId() throws Exception {
        obtainSecret();
        EULAActivity eula = start(EULAActivity.class);
        TextView version = eula.findViewById(R.id.develop_version);
        TextView deviceId = eula.findViewById(R.id.displayed_device_id);
        assertEquals(View.GONE, version.getVisibility());
        assertEquals(View.GONE, deviceId.getVisibility());
        // The long press reveals both hidden views, and the device id text must equal
        // getDispDeviceId.
        eula.findViewById(R.id.app_icon).performLongClick();
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals(View.VISIBLE, deviceId.getVisibility());
        assertTrue(version.getText().toString().startsWith("Dev 1"));
        assertEquals(app.getDispDeviceId(), deviceId.getText().toString());
    }

    // ---- job 5: login select

    @Test
    public void loginSelectLogsInGetsAnIdOutsideAndShowsTheLicenceReadOnly() throws Exception {
        LoginSelectActivity select = start(LoginSelectActivity.class);
        // Registering an id opens the service's page outside the app, and the select screen stays
        // open.
        click(select, R.id.loginselect_register_id_button);
        opensPage(UrlConstants.getRegisterUrl(), next());
        assertFalse(select.isFinishing());
        click(select, R.id.loginselect_start_login_button);
        opens(LoginActivity.class, next());

        // A fresh select screen opens the licence read-only, with both agree and disagree gone;
        // its return button leads back to login select.
        click(start(LoginSelectActivity.class), R.id.login_select_info);
        Intent info = next();
        opens(EULAActivity.class, info);
        EULAActivity eula = start(EULAActivity.class, info);
        assertEquals(View.GONE, eula.agreeButton.getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.eula_disagree).getVisibility());
        click(eula, R.id.eula_return_back);
        opens(LoginSelectActivity.class, next());
    }

    // ---- job 6: login

    @Test
    public void loginChecksTheFieldsShowsTheServerErrorAndSignsInToRegistration() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Waits for the device id before any login attempt.
        await(() -> app.getEncDeviceId() != null);
        // In turn: empty fields, a wrong password, the forgotten-password page, then a good
        // sign-in. The good sign-in must reach registration with FROMLOGIN set and store the user
        // name.
        click(login, R.id.login_button);
        assertEquals(text(R.string.error_message_no_edit_login), answer());
        type(login, ALICE, "wrong");
        click(login, R.id.login_button);
        assertEquals(text(R.string.error_message_incorrect_password), answer());
        click(login, R.id.forget_button);
        opensPage(UrlConstants.getRestoreUrl(), next());
        type(login, ALICE, "alice-pass");
        click(login, R.id.login_button);
        Intent regist = next();
        opens(DeviceRegistActivity.class, regist);
        assertTrue(regist.getBooleanExtra("FROMLOGIN", false));
        assertEquals(ALICE, app.getUserName());
    }

    @Test
    public void differentAccountLogsOutAllDevicesAndSignsInWithTheNewOne() throws Exception {
        obtainSecret();
        app.saveCredentials(ALICE, "alice-pass");
        app.setSelectedDevice(Fixtures.recorder());
        LoginActivity login = start(LoginActivity.class);
        type(login, "bob@mail.example", "bob-pass");
        click(login, R.id.login_button);
        // Signing in as an account other than the saved one raises a dialog with Cancel as its
        // negative button. OK logs out every device, empties the device list and signs in as Bob.
        assertEquals(text(R.string.cancel), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(text(R.string.different_account_message), answer()); // OK: log out all devices
        opens(DeviceRegistActivity.class, next());
        assertTrue(app.getDeviceList().isEmpty());
        assertEquals("bob@mail.example", app.getUserName());
    }

    @Test
    public void serviceCodesAndNoNetworkShowTheirMessages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        await(() -> app.getEncDeviceId() != null);
        // Maintenance in the cloud stub gives the service-stop message. Carol's account gives the
        // associate-member message. With network -1 the same click gives the mobile network error.
        CloudStub.maintenance = true;
        type(login, ALICE, "alice-pass");
        click(login, R.id.login_button);
        assertEquals(text(R.string.error_message_service_stop), answer());
        CloudStub.maintenance = false;
        type(login, "carol@mail.example", "carol-pass");
        click(login, R.id.login_button);
        assertEquals(text(R.string.error_message_associate_member_account), answer());
        network(-1);
        click(login, R.id.login_button);
        assertEquals(text(R.string.error_message_mobile_network_err), answer());
    }

    // ---- job 18: DTCP on every screen, network changes

    @Test
    public void everyScreenSetsUpDtcpOnResumeAndReleasesItOnPause() throws Exception {
        obtainSecret();
        // Each screen must reach DUMMY_INITIALIZED after setup and return to NOT_INITIALIZED on
        // pause.
        for (Class<? extends BaseConnectActivity> screen : Arrays.asList(MOJTopActivity.class, EULAActivity.class,
                LoginSelectActivity.class, LoginActivity.class)) {
            ActivityController<? extends BaseConnectActivity> c = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
            assertEquals(screen.getSimpleName(), BaseConnectActivity.InitState.DUMMY_INITIALIZED, c.get().initState);
            c.pause();
            assertEquals(screen.getSimpleName(), BaseConnectActivity.InitState.NOT_INITIALIZED, c.get().initState);
        }
    }

    @Test
    public void refusedDtcpShowsTheUnsupportedDeviceDialogAndTheScreenFinishes() throws Exception {
        obtainSecret();
        // With DTCP refused, the unsupported-device alert appears at once. The screen finishes
        // only after three seconds of main-looper time.
        ShadowDLNAConnect.dtcpUnsupported = true;
        LoginSelectActivity select = start(LoginSelectActivity.class);
        assertEquals(text(R.string.error_message_unsupported_device), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(select.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(select.isFinishing());
    }

    @Test
    public void networkChangesStartAndStopTheDlnaStack() throws Exception {
        // On Wi-Fi the search finds one recorder, and that result's description becomes the
        // selected device.
        assertEquals(1, app.getDlnaManager().getSearchResults().size());
        DeviceEntry recorder = new DeviceEntry();
        recorder.deviceInfo = app.getDlnaManager().getSearchResults().get(0).ddd;
        app.setSelectedDevice(recorder);
        LoginActivity login = start(LoginActivity.class); // signed in to the cloud, as the browser needs
        await(() -> app.getEncDeviceId() != null);
        type(login, ALICE, "alice-pass");
        click(login, R.id.login_button);
        next();
        // Mobile data and no network both leave the search results null.
        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(app.getDlnaManager().getSearchResults());
        network(-1);
        assertNull(app.getDlnaManager().getSearchResults());
        // The browser's link to the recorder, started with no network at all: the P2P attempt fails
        // (2 then 4); back on Wi-Fi the recorder is found at home (1).
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Records each StatusInfo status in arrival order. The list is a CopyOnWriteArrayList
        // because await reads it while the handler adds to it.
        ConnectionThread link = new ConnectionThread(app, new Handler(Looper.getMainLooper(),
                m -> states.add(((ConnectionThread.StatusInfo) m.obj).getStatus())),
                recorder.deviceInfo.getUuid(), recorder.deviceInfo.getDeviceId());
        link.startConnect(4, "0000000000", 0);
        // Two statuses arrive while there is no network, before Wi-Fi is restored.
        await(() -> states.size() == 2);
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, app.getDlnaManager().getSearchResults().size());
        await(() -> states.contains(1));
        // Stopped before the check; comparing only the first three entries ignores anything that
        // arrives while stopping.
        link.requestStop();
        assertEquals(Arrays.asList(2, 4, 1), states.subList(0, 3));
    }
}
