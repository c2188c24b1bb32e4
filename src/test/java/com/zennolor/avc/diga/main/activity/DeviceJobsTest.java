/*
 * Opens the device registration, device detail and device selection activities from the intents
 * that would normally start them, with StubServers running for each test. signIn gets the app's
 * device id from the cloud and, when a user is given, logs in as that user. store, storeRecorder
 * and storeOther put DeviceEntry objects parsed from description XML into the app's known devices.
 * cloudIds reads back the machine ids the cloud lists for the account. The tests tap list rows and
 * dialog buttons, idle the main looper, and poll state such as the screens' entry lists with
 * Phone.await.
 */
package com.zennolor.avc.diga.main.activity;

import static com.zennolor.avc.diga.main.Phone.await;
import static com.zennolor.avc.diga.main.Phone.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceHistoryStore;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.stubs.RecorderStub;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7-10: device registration, device detail, device selection with and without login, from their intents. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The tests expect this id to match the id the recorder reports, as checked against the
     * registered entry.
     */
    private static final String RECORDER_ID = "0A1B2C3D4E5F6071";
    private MOJApplication app;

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

    /** The app gets its device secret and, for a user, signs in (as the login screen does). */
    private void signIn(String user) throws InterruptedException {
        RequestManager rm = app.getRequestManager();
        // One slot serves both replies. The device-id answer is any non-zero value, and the login
        // result is stored as 10 + status so that >= 10 can only mean login. The expected 11
        // therefore means a login status of 1.
        int[] status = {0};
        rm.requestDeviceId(s -> status[0] = s);
        await(() -> status[0] != 0);
        if (user != null) {
            rm.setNetworkDirect(false);
            rm.login((s, a, b, c, d, e, f, g) -> status[0] = 10 + s, user, user.replaceFirst("@.*", "-pass"), null);
            await(() -> status[0] >= 10);
            assertEquals(11, status[0]);
            // The same credentials are stored, as they would be after a real sign-in.
            app.saveCredentials(user, user.replaceFirst("@.*", "-pass"));
        }
    }

    /** The machine ids the cloud lists for the signed-in account. */
    private ArrayList<String> cloudIds() throws InterruptedException {
        ArrayList<String> ids = new ArrayList<>();
        boolean[] done = {false};
        // The callback's list holds DeviceRecord objects whose deviceName fields are compared with
        // machine ids. done is set only after the whole list has been copied.
        app.getRequestManager().rvAuth((s, c, m, list, cid) -> {
            for (DeviceRecord r : list) {
                ids.add(r.deviceName);
            }
            done[0] = true;
        });
        await(() -> done[0]);
        return ids;
    }

    /** The recorder as found on the LAN, stored as a known device. */
    private DeviceEntry storeRecorder() {
        // This needs at least one search result from the Wi-Fi join in joinHomeWifi.
        return store(app.getDlnaManager().getSearchResults().get(0).ddd.getXml());
    }

    private DeviceEntry store(String xml) {
        DeviceEntry e = new DeviceEntry();
        e.deviceInfo = new DeviceDescription();
        // The parse result is not checked, so a description that fails to parse is still saved.
        e.deviceInfo.parseDeviceXml(xml);
        app.saveDevice(e);
        return e;
    }

    /** Another recorder, not on the LAN: the stand-in's description with another UDN and id. */
    private DeviceEntry storeOther(int n) {
        // With n = 1, the UDN suffix becomes "000000000101" (100 + 1 as 12 digits) and the id
        // becomes "0000000000000101" (0x101 as 16 hex digits). Each n therefore gives a device
        // that is neither on the LAN nor equal to RECORDER_ID.
        return store(RecorderStub.description().replace("000000000001", String.format("%012d", 100 + n))
                .replace(RECORDER_ID, String.format("%016X", 0x100 + n)));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void tap(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The click passes a null view and an id of 0, so the screen must act on the position
        // alone.
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        return ((TextView) shadowOf(d).getCustomTitleView()).getText().toString();
    }

    private void awaitMessage(String text) throws InterruptedException {
        // String.valueOf turns a missing message into "null", so a dialog with no message never
        // matches and the wait goes on.
        await(() -> dialog() != null && dialog().isShowing() && text.equals(String.valueOf(shadowOf(dialog()).getMessage())));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registersTheRecorderFoundOnTheLanAndDeletesItInTheCloud() throws Exception {
        signIn("bob@mail.example");
        DeviceRegistActivity screen = start(DeviceRegistActivity.class, new Intent().putExtra("FROMLOGIN", true));
        // The recorder on the LAN shows up as usable, meaning not yet registered, once the screen
        // has loaded.
        await(() -> screen.usableEntries.size() == 1);
        assertEquals(0, screen.registeredEntries.size());

        // Tapping the usable row registers the recorder. It should move to the registered list,
        // appear in the cloud, be stored in the app and become the renderer.
        tap(screen, R.id.usable_device_list, 0);
        await(() -> screen.registeredEntries.size() == 1 && screen.usableEntries.isEmpty());
        assertEquals(RECORDER_ID, screen.registeredEntries.get(0).info.deviceInfo.getDeviceId());
        assertTrue(cloudIds().contains(RECORDER_ID));
        assertNotNull(app.findDevice(RECORDER_ID));
        assertEquals(RECORDER_ID, app.getRenderer().deviceInfo.getDeviceId());

        // Tapping a registered row asks to delete it, and the positive button removes it from the
        // screen and from the cloud.
        tap(screen, R.id.registed_device_list, 0);
        assertTrue(title(dialog()).contains(app.getString(R.string.delete_registeddevice)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen.registeredEntries.isEmpty());
        assertFalse(cloudIds().contains(RECORDER_ID));

        // The list comes from the cloud: the phone still knows the recorder, but it is offered again.
        DeviceRegistActivity again = start(DeviceRegistActivity.class, new Intent().putExtra("FROMLOGIN", true));
        // A new screen offers the recorder as usable again, since registration is read from the
        // cloud's list.
        await(() -> again.usableEntries.size() == 1);
        assertEquals(0, again.registeredEntries.size());
    }

    @Test
    public void registrationListsTheAccountsKnownDevicesAndShowsAnExpiredPairing() throws Exception {
        signIn("dave@mail.example"); // the cloud lists the recorder with an expired pairing ("0") and one more
        storeRecorder();
        DeviceRegistActivity screen = start(DeviceRegistActivity.class, new Intent().putExtra("FROMLOGIN", true));
        // The registered entry is marked home only once the recorder has been matched on the LAN,
        // which is why the wait includes that flag.
        await(() -> screen.registeredEntries.size() == 1 && screen.registeredEntries.get(0).home);
        assertEquals("0", screen.registeredEntries.get(0).info.getDtcpExpireDate());
        assertTrue(screen.usableEntries.isEmpty());

        tap(screen, R.id.registed_device_list, 0);
        // An expiry of "0" makes a tap show the expired-pairing dialog instead of the delete
        // dialog.
        assertTrue(title(dialog()).contains(app.getString(R.string.expired_pairing_limit)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // register again at home
        await(() -> app.findDevice(RECORDER_ID).getPairingDate() != null);
    }

    @Test
    public void registrationRefusesOldFirmwareAndTheSixteenthDevice() throws Exception {
        signIn("bob@mail.example");
        // The recorder now reports version MOJ-2.9, which must be refused with a firmware-update
        // message.
        RecorderStub.setValue("X_MOJ_VERSION", "MOJ-2.9");
        DeviceRegistActivity screen = start(DeviceRegistActivity.class, new Intent().putExtra("FROMLOGIN", true));
        await(() -> screen.usableEntries.size() == 1);
        tap(screen, R.id.usable_device_list, 0);
        awaitMessage("Update the firmware of Living Room Recorder to register it.");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.usableEntries.get(0).info.deviceInfo.setMojVersion("3.0"); // no hyphen: no version to compare
        tap(screen, R.id.usable_device_list, 0);
        awaitMessage("Update the firmware of Living Room Recorder to register it.");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The 15 stored devices plus this recorder would make 16. The entry still carries the
        // version that was just refused, so the limit message is expected to appear first, and
        // nothing is registered.
        for (int i = 0; i < 15; i++) {
            storeOther(i);
        }
        tap(screen, R.id.usable_device_list, 0);
        awaitMessage(app.getString(R.string.error_max_regist_device));
        assertTrue(screen.registeredEntries.isEmpty());
        assertFalse(cloudIds().contains(RECORDER_ID));
    }

    @Test
    public void guidesShowOnceAndLinksOpenTheBrowser() throws Exception {
        signIn("bob@mail.example");
        // Without FROMLOGIN both guides show on the first visit. Tapping dismisses them, and the
        // help text opens an ACTION_VIEW intent.
        DeviceRegistActivity first = start(DeviceRegistActivity.class, new Intent());
        await(() -> first.usableEntries.size() == 1);
        assertEquals(View.VISIBLE, first.guideView.getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.detail_guide).getVisibility());
        first.guideView.performClick();
        first.findViewById(R.id.detail_guide).performClick();
        first.findViewById(R.id.dev_regist_help_text).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        DeviceRegistActivity second = start(DeviceRegistActivity.class, new Intent());
        await(() -> second.usableEntries.size() == 1);
        // On the second visit both guides stay hidden.
        assertEquals(View.GONE, second.guideView.getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.detail_guide).getVisibility());
    }

    @Test
    public void deviceDetailStoresQualitiesRendererAndPlaybackMethod() throws Exception {
        signIn(null);
        String id = storeRecorder().deviceInfo.getDeviceId();
        DeviceDetailActivity screen = start(DeviceDetailActivity.class, new Intent().putExtra("EXTRA_DEVICE_ID", id));
        ListView home = screen.findViewById(R.id.picture_quality_options_of_home);
        // The recorder's default (SP:2:1) is the checked row before any choice.
        assertEquals(View.VISIBLE, home.getAdapter().getView(1, null, home).findViewById(R.id.ic_quality_option_check).getVisibility());

        // Row 0 of the home list stores "XP", and row 2 of the internet list stores "EP".
        tap(screen, R.id.picture_quality_options_of_home, 0);
        tap(screen, R.id.picture_quality_options_of_inet, 2);
        screen.findViewById(R.id.setting_renderer).performClick();
        assertEquals(id, app.getRenderer().deviceInfo.getDeviceId());
        // Turning the renderer on and then off leaves the app with no renderer, as checked below.
        screen.findViewById(R.id.not_setting_renderer).performClick();
        // A long press on the detail text sets the playback method to METHOD2.
        screen.findViewById(R.id.device_detail_text).performLongClick();
        assertEquals(MOJApplication.METHOD2, app.getPlaybackMethod());

        // The saved history is read back from storage, so the chosen qualities must have been
        // saved and not only held in memory.
        DeviceEntry stored = DeviceHistoryStore.loadHistory(app).get(0);
        assertEquals("XP", stored.getHomeQuality());
        assertEquals("EP", stored.getInetQuality());
        assertEquals(null, app.getRenderer());
        screen.onBackPressed();
        // The back key must start a screen with the DEVICE_DETAIL extra set to true.
        assertTrue(nextStarted().getBooleanExtra("DEVICE_DETAIL", false));

        // A turned tablet builds the screen again, with one fragment for the same device.
        DeviceDetailActivity turned = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("EXTRA_DEVICE_ID", id)).setup().recreate().get();
        // After recreate() there must be exactly one fragment, not one for each creation.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void deviceSelectionAfterLoginMarksTheLanDeviceAndOpensTheBrowser() throws Exception {
        signIn("alice@mail.example");
        DeviceEntry other = storeOther(1);
        DeviceEntry recorder = storeRecorder();
        // The other device is selected first, so the selection checked below has to have been
        // changed by the tap.
        app.setSelectedDevice(other);
        DeviceSelectOnLoginActivity screen = start(DeviceSelectOnLoginActivity.class, new Intent().putExtra("NOLOGIN", false));
        await(() -> screen.deviceItems.size() == 2 && (screen.deviceItems.get(0).home || screen.deviceItems.get(1).home));
        // The order of the rows is not fixed, so the home row is looked up instead of assumed.
        int at = screen.deviceItems.get(0).home ? 0 : 1;
        assertFalse(screen.deviceItems.get(1 - at).home);

        tap(screen, R.id.device_list_login, at);
        Intent browser = nextStarted();
        assertEquals(MOJBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Choosing the LAN device passes 1 as the initial connect state, where the away-from-home
        // browser test passes 2.
        assertEquals(1, browser.getIntExtra("EXTRA_INITIAL_CONNECT_STATE", 0));
        assertEquals(recorder.deviceInfo.getUuid(), app.getSelectedDevice().deviceInfo.getUuid());
        assertEquals(RECORDER_ID, app.getLastSelectedDevice().deviceInfo.getDeviceId());
    }

    @Test
    public void deviceSelectionWithoutLoginRegistersTheRecorderAndOpensTheBrowser() throws Exception {
        signIn(null);
        DeviceSelectActivity screen = start(DeviceSelectActivity.class, new Intent().putExtra("NOLOGIN", true));
        // Without login the list has a single item, the recorder, marked as the home device.
        await(() -> screen.deviceItems.size() == 1 && screen.deviceItems.get(0).isHomeDevice);

        tap(screen, R.id.device_list, 0);
        await(() -> screen.isFinishing());
        Intent browser = nextStarted();
        assertEquals(MOJBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(1, browser.getIntExtra("EXTRA_INITIAL_CONNECT_STATE", 0));
        // Tapping the recorder finishes setup, remembers it as the last device selected, and
        // stores its DTCP expiry date.
        assertTrue(app.isSetupCompleted());
        assertEquals(RECORDER_ID, app.getLastSelectedDevice().deviceInfo.getDeviceId());
        assertNotNull(app.getLastSelectedDevice().getDtcpExpireDate());
    }
}
