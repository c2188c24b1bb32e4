/*
 * Tests the player that the portal page opens through the bridge's startPlayer, inside
 * MOJBrowserActivity, under Robolectric against local recorder and cloud servers. openBrowser
 * obtains the device secret, signs in, registers the first discovered recorder, and for the away
 * case switches to mobile data. It then opens the browser and waits for the expected connectState.
 * play sends the startPlayer JSON and waits until MediaPlayerFragment plays past position zero.
 * Playback runs on real threads, so the local run and await helpers advance the main looper in 20
 * ms steps, pump the window's surfaces and sleep real time. AppLauncher.PageLog records every
 * javascript: load, so the page's callbacks can be checked afterwards.
 */
package com.zennolor.avc.diga.main.activity;

import static com.zennolor.avc.diga.main.Phone.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.player.ExoMediaPlayer;
import com.zennolor.avc.diga.main.player.MoviePlayer;
import com.zennolor.avc.diga.stubs.AppLauncher;
import com.zennolor.avc.diga.stubs.CloudStub;
import com.zennolor.avc.diga.stubs.RecorderStub;
import com.zennolor.avc.diga.stubs.StubServers;
import com.zennolor.avc.diga.wwmoj.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the page's startPlayer opens MediaPlayerFragment in the browser, at home or over P2P. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.PageLog.class)
public class PlayerJobsTest {
    /**
     * Deliberately left without its closing brace: callers append more fields and then "}". The
     * contentId "00000001" is the token that play(content, more) replaces.
     */
    private static final String PLAY = "{\"_className\":\"mojIf\",\"_methodName\":\"startPlayer\",\"_outputFunc\":\"cb\","
            + "\"contentSourceType\":\"rec\",\"title\":\"News\",\"deviceId16\":\"0A1B2C3D4E5F6071\",\"diskId\":\"1\","
            + "\"contentId\":\"00000001\",\"duration\":\"600\",\"encription\":\"on\"";
    /**
     * The drag value is JSON inside a JSON string, escaped once for Java and once for JSON. It
     * names dragcb as the callback whose ctrlType the tests read back.
     */
    private static final String DRAG = ",\"drag\":\"{\\\"ctrlType\\\":\\\"3\\\",\\\"callbackFunction\\\":\\\"dragcb\\\"}\"";
    private MOJApplication app;
    /**
     * This stays null until openBrowser runs; tearDown only closes an activity when one was
     * opened.
     */
    private ActivityController<MOJBrowserActivity> screen;
    private MOJBrowserActivity browser;
    /**
     * Taken from the browser only after the connection reached its state, so helpers can read
     * mState, currentPosition and contentId directly.
     */
    private MediaPlayerFragment player;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = (MOJApplication) RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        // The log is static and outlives a test. It must be cleared because page() returns the
        // first match, which could otherwise be a stale reply.
        AppLauncher.PageLog.loads.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) { // the user leaves: the connection ends, the player stops and is released
            screen.pause().stop().destroy();
            // The player must reach state 6, the same state closed() waits for, and the loop then
            // runs half a second more before the servers stop.
            await(() -> player.mState == 6);
            run(500);
        }
        StubServers.stop();
    }

    /** The host runs: looper, drawing (surfaces) and real time. */
    private void run(long ms) throws InterruptedException {
        // Each step advances the looper's clock by 20 ms, draws the surfaces and sleeps 20 ms of
        // real time, so both clocks move together. The total is rounded up to whole steps, e.g.
        // run(30) makes two steps, 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (browser != null) {
                AppLauncher.surfaces(browser.getWindow().getDecorView());
            }
            Thread.sleep(20);
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // A 15 s wall-clock limit turns a hang into a "timed out" failure. Each failed check runs
        // one 20 ms step.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run(20);
        }
    }

    /** Alice, signed in with the recorder registered, opens the portal at home (state 1) or away (3). */
    private void openBrowser(int state) throws Exception {
        RequestManager rm = app.getRequestManager();
        // A one-element array lets the lambdas write the status. It starts at 0 so the first wait
        // ends on any non-zero device-id status.
        int[] status = {0};
        rm.requestDeviceId(s -> status[0] = s);
        await(() -> status[0] != 0);
        rm.setNetworkDirect(false);
        // The login result is stored as 10 + s, so even s = 0 gives 10 and ends the second wait,
        // which the device-id status alone could not do.
        rm.login((s, a, b, c, d, e, f, g) -> status[0] = 10 + s, "alice@mail.example", "alice-pass", null);
        await(() -> status[0] >= 10);
        app.saveCredentials("alice@mail.example", "alice-pass");
        DeviceEntry recorder = new DeviceEntry();
        recorder.deviceInfo = new DeviceDescription();
        // The description is rebuilt from the discovered device's XML into a new DeviceDescription
        // before it is saved and selected.
        recorder.deviceInfo.parseDeviceXml(app.getDlnaManager().getSearchResults().get(0).ddd.getXml());
        app.saveDevice(recorder);
        app.setSelectedDevice(recorder);
        if (state == 3) {
            // The switch happens after login and before the browser opens, so the browser starts
            // away from home.
            network(ConnectivityManager.TYPE_MOBILE);
        }
        screen = Robolectric.buildActivity(MOJBrowserActivity.class, new Intent(app, MOJBrowserActivity.class)
                .putExtra("EXTRA_URL", app.getStartUrlBase())).setup();
        browser = screen.get();
        // The fragment is read only after the connection reached the wanted state.
        await(() -> browser.connectState == state);
        player = browser.mediaPlayerFragment;
    }

    /** The page's startPlayer through the bridge entry; the player is playing. */
    private void play(String more) throws Exception {
        play("00000001", more);
    }

    private void play(String content, String more) throws Exception {
        // replace swaps every "00000001" in PLAY, which is only the contentId. The extra fields
        // and the closing brace complete the JSON.
        browser.handleScriptMessage(PLAY.replace("00000001", content) + more + "}");
        await(() -> player.mState == 3 && player.currentPosition > 0);
    }

    private void tap(int id) throws InterruptedException {
        View v = browser.findViewById(id);
        // The control must be both shown and enabled, so tapping a hidden or disabled control
        // fails. The 100 ms run lets the click's work happen.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        run(100);
    }

    private int seconds() {
        // Whole seconds, truncated: 2999 ms gives 2.
        return player.currentPosition / 1000;
    }

    /** A seek is done when the new player plays from about the target. */
    private void seeked(int target) throws InterruptedException {
        // Together with the next line this accepts a position strictly above target seconds and
        // below target + 3. For seeked(120), 120.5 s passes and 123.0 s fails.
        await(() -> player.mState == 3 && player.currentPosition > target * 1000);
        assertTrue(seconds() < target + 3);
    }

    private static String page(String callback) {
        // This returns the first reply to the callback, or null. Tests use null to prove the page
        // has not been answered yet.
        for (String url : AppLauncher.PageLog.loads) {
            if (url.startsWith("javascript:" + callback + "(")) {
                return url;
            }
        }
        return null;
    }

    private Object media() {
        // Reads the private "player" field of the fragment's player by reflection, to see which
        // implementation is playing.
        return ReflectionHelpers.getField(player.player, "player");
    }

    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        // x and y are given relative to the view and are offset by its on-screen position. Both
        // downTime and eventTime are now.
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
    }

    private static String resumePoint(String content) throws Exception {
        // The address is built from the port and path the recorder reports, with the content id
        // URL-encoded as a query value.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RecorderStub.value("X_MOJ_CONTROL_PORT")
                + RecorderStub.value("X_MOJ_CONTROL_PATH") + "?content=" + URLEncoder.encode(content, "UTF-8")).openConnection();
        // The trimmed body is returned on 200 and null otherwise; null stands for "no stored
        // point".
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes()).trim() : null;
    }

    private void closed() throws InterruptedException {
        // Closed means state 6, the player not started, and the portal WebView visible again.
        await(() -> player.mState == 6 && !player.isStarted() && browser.findViewById(R.id.moj_webview).isShown());
    }

    @Test
    public void atHomeMoviePlayerPlaysTheDmpFeedAndDoneTellsThePage() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"");
        // At home the fragment plays through MoviePlayer.
        assertTrue(media() instanceof MoviePlayer);
        assertTrue(player.contentId.endsWith("/VIDEO-SP-1-00000001")); // the home quality
        assertEquals("News", ((TextView) browser.findViewById(R.id.player_title)).getText().toString());
        run(2000);
        assertTrue(seconds() >= 2);
        // Playing alone sends no reply; cb is answered only when the player closes.
        assertNull(page("cb"));

        tap(R.id.player_done_button);
        closed();
        assertTrue(page("cb").contains("\"result\":\"success\""));
    }

    @Test
    public void overTheInternetExoMediaPlayerPlaysTheP2pFeed() throws Exception {
        openBrowser(3);
        play(",\"resumePoint\":\"0\"");
        // Away from home ExoMediaPlayer is used instead.
        assertTrue(media() instanceof ExoMediaPlayer);
        assertTrue(player.contentId.endsWith("/VIDEO-LP-1-00000001")); // the internet quality
        run(2000);
        assertTrue(seconds() >= 2);
        tap(R.id.chapter_skip);
        // A chapter skip from about 2 s lands at the 120 s chapter.
        seeked(120);
        tap(R.id.player_done_button);
        closed();
        assertTrue(page("cb").contains("\"result\":\"success\""));
    }

    @Test
    public void controlsActOnThePlayer() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"");
        tap(R.id.player_pause_button);
        // Pausing gives mState 4 and playing gives 3 again.
        assertEquals(4, player.mState);
        int paused = player.player.getCurrentPosition();
        run(1500);
        // Less than 200 ms of progress over 1.5 s shows the position really stopped.
        assertTrue(player.player.getCurrentPosition() - paused < 200);
        tap(R.id.player_play_button);
        assertEquals(3, player.mState);

        tap(R.id.chapter_skip); // chapters every 120 s
        // Trace: chapter skip to (120, 123), +60 s to (180, 183), −10 s to (170, 173), then
        // chapter back to the 120 s chapter start.
        seeked(120);
        tap(R.id.play_skip);
        seeked(180);
        tap(R.id.play_back);
        seeked(170);
        tap(R.id.chapter_back);
        seeked(120);
        SeekBar bar = browser.findViewById(R.id.player_seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f + 1, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f + 1, bar.getHeight() / 2f);
        // Progress is in milliseconds. With duration 600, a release at mid-bar should give about
        // 300 s, so anything between 250 and 350 passes.
        int middle = bar.getProgress() / 1000;
        assertTrue(middle > 250 && middle < 350);
        seeked(middle);

        AudioManager audio = browser.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Each volume key press changes the music stream by exactly one step.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar volumeBar = browser.findViewById(R.id.player_volumebar);
        // A touch at the bar's right end sets the stream to its maximum.
        touch(volumeBar, MotionEvent.ACTION_DOWN, volumeBar.getWidth() - 1, volumeBar.getHeight() / 2f);
        touch(volumeBar, MotionEvent.ACTION_UP, volumeBar.getWidth() - 1, volumeBar.getHeight() / 2f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(R.id.player_done_button);
        closed();
    }

    @Test
    public void resumePointIsSyncedAndThePlayLogReachesTheCloud() throws Exception {
        openBrowser(1);
        play("00000002", ",\"resumePoint\":\"-1\""); // none stored yet: from the start
        String content = player.contentId;
        // Nothing is stored before the first sync.
        assertNull(resumePoint(content));
        run(7000); // synced every 5 s while playing
        String synced = resumePoint(content);
        // The stored point looks like "0:00:06". substring(5) takes the seconds, here 6, which
        // must be positive and no later than the current position.
        assertTrue(synced, synced.matches("0:00:\\d\\d") && Integer.parseInt(synced.substring(5)) > 0
                && Integer.parseInt(synced.substring(5)) <= seconds());
        tap(R.id.player_pause_button);
        tap(R.id.player_play_button);
        tap(R.id.player_done_button);
        closed();
        await(() -> !CloudStub.playlogs().isEmpty());
        String log = CloudStub.playlogs().get(0);
        assertTrue(log.contains("<contentid>00000002</contentid>") && log.contains("<dmsdeviceid>0A1B2C3D4E5F6071</dmsdeviceid>"));
        // With whitespace removed, the four action codes appear in the order of the steps taken:
        // play, pause, play, done.
        assertTrue(log.replaceAll("\\s", "").matches(".*<action>01</action>.*<action>03</action>.*<action>01</action>.*<action>00</action>.*"));
        int left = seconds();
        // On close the point where it stopped is stored, seconds padded to two digits, e.g. 7
        // gives "0:00:07".
        assertEquals(String.format("0:00:%02d", left), resumePoint(content)); // the point where it stopped

        AppLauncher.PageLog.loads.clear();
        play("00000002", ",\"resumePoint\":\"-1\""); // the page asks the app to fetch it
        assertTrue(Math.abs(seconds() - left) <= 2);
    }

    @Test
    public void anErrorShowsTheErrorDialogAndOkClosesThePlayer() throws Exception {
        openBrowser(1);
        RecorderStub.stop(); // the recorder cannot feed the content
        browser.handleScriptMessage(PLAY + ",\"resumePoint\":\"0\"}");
        // The error dialog appears asynchronously once the feed fails, so the test polls for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first error log entry carries the "[C]" prefix.
        assertTrue(player.errorLog.get(0).startsWith("[C]"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closed();
        // Closing after an error answers cb with result error.
        assertTrue(page("cb").contains("\"result\":\"error\""));
    }

    @Test
    public void theQualityDialogChangesTheQualityAndRestarts() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"");
        run(2000);
        tap(R.id.player_setting_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount()); // XP, SP, LP
        AudioManager audio = browser.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // one press, one step
        // The key up must not add a second step; only the press changes the volume.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Item 0 is XP. The content restarts on its XP path and the choice is saved as the
        // device's home quality.
        shadowOf(dialog).clickOnItem(0);
        await(() -> player.contentId.contains("/VIDEO-XP-") && player.mState == 3);
        assertEquals("XP", app.getSelectedDevice().getHomeQuality());
        assertTrue(seconds() >= 2); // goes on where it was
    }

    @Test
    public void theOverflowMenuAndTheSwipeOverlayCloseThePlayerAndTellThePage() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"" + DRAG);
        tap(R.id.player_overflow);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Add-to-queue in the overflow menu closes the player and answers dragcb with ctrlType 2.
        menu.findViewById(R.id.overflow_add_queue).performClick();
        closed();
        await(() -> page("dragcb") != null);
        assertTrue(page("dragcb").contains("\"ctrlType\":2"));

        AppLauncher.PageLog.loads.clear();
        play(",\"resumePoint\":\"0\"" + DRAG);
        View area = browser.findViewById(R.id.player_swipe_area);
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, area.getHeight() / 2f);
        // The finger stays down for 1.5 s without moving, so the overlay appears.
        run(1500); // a long press shows the overlay
        View top = player.swipeAndShareView.findViewById(R.id.swipe_area_top);
        int[] from = new int[2], to = new int[2];
        area.getLocationOnScreen(from);
        top.getLocationOnScreen(to);
        // dy is the vertical distance, in screen coordinates, from the swipe area's top to the
        // centre of the overlay's top zone.
        float dy = to[1] + top.getHeight() / 2f - from[1];
        for (int i = 1; i <= 5; i++) {
            // Five moves step from the area's centre towards dy. For a height of 400 and dy of
            // −100 the y values are 140, 80, 20, −40, −100.
            touch(area, MotionEvent.ACTION_MOVE, area.getWidth() / 2f, area.getHeight() / 2f + (dy - area.getHeight() / 2f) * i / 5);
        }
        assertEquals(View.VISIBLE, player.swipeAndShareView.getVisibility());
        // Releasing over the top zone closes the player and answers dragcb with ctrlType 1.
        touch(area, MotionEvent.ACTION_UP, area.getWidth() / 2f, dy);
        closed();
        await(() -> page("dragcb") != null);
        assertTrue(page("dragcb").contains("\"ctrlType\":1"));

        play(",\"resumePoint\":\"0\"" + DRAG); // a tap on the shown overlay after that upward drag dismisses it
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, area.getHeight() / 2f);
        run(1500);
        // A long press released without moving leaves the player started and dismisses the
        // overlay.
        touch(area, MotionEvent.ACTION_UP, area.getWidth() / 2f, area.getHeight() / 2f);
        run(500);
        assertTrue(player.isStarted() && !player.swipeAndShareView.isActive());
    }

    @Test
    public void anAdvertPlaysFirstWithItsCountdownAndSkip() throws Exception {
        openBrowser(1);
        String advert = PLAY + ",\"resumePoint\":\"0\",\"advertisement\":\"{\\\"trackingId\\\":\\\"t1\\\","
                + "\\\"contentUrl\\\":\\\"http://127.0.0.1:50102/VIDEO-1-00000099\\\",\\\"title\\\":\\\"Advert\\\","
                + "\\\"duration\\\":\\\"15\\\",\\\"skipPoint\\\":\\\"3\\\"}\"}";
        browser.handleScriptMessage(advert);
        TextView count = browser.findViewById(R.id.player_skip_ad_count);
        await(() -> count.isShown());
        // The countdown text comes from the advert's skipPoint, 3.
        assertEquals("Skip in 3 s", count.getText().toString());
        assertEquals("Advert", ((TextView) browser.findViewById(R.id.player_title)).getText().toString());
        assertFalse(browser.findViewById(R.id.player_pause_button).isShown()); // an advert cannot be paused or sought
        // When the countdown ends, the skip button replaces it.
        await(() -> browser.findViewById(R.id.player_skip_ad_button).isShown());
        assertFalse(count.isShown());

        tap(R.id.player_skip_ad_button);
        await(() -> !player.playingAd && player.mState == 3 && player.currentPosition > 0);
        // After skipping, the requested item plays in the home quality.
        assertTrue(player.contentId.endsWith("/VIDEO-SP-1-00000001"));
        assertNull(page("cb")); // the advert's end is not the end of the playback
        tap(R.id.player_done_button);
        closed();
        // The final reply also carries a resumePoint.
        assertTrue(page("cb").contains("\"result\":\"success\"") && page("cb").contains("resumePoint"));

        browser.handleScriptMessage(advert); // closed during the advert, then an item without one plays
        await(() -> count.isShown());
        tap(R.id.player_done_button);
        closed();
        play(",\"resumePoint\":\"0\"");
        // An advert closed early does not carry over into the next request, which plays its own
        // content directly.
        assertTrue(!player.playingAd && player.contentId.endsWith("/VIDEO-SP-1-00000001"));
    }

    @Test
    public void unpluggedHeadphonesPause() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"");
        // This is the broadcast Android sends when audio output is about to become noisy, such as
        // headphones coming out.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(100);
        assertEquals(4, player.mState);
        assertTrue(browser.findViewById(R.id.player_play_button).isShown());
        int paused = player.player.getCurrentPosition();
        run(1500);
        // The position stays put, as after the pause button.
        assertTrue(player.player.getCurrentPosition() - paused < 200);
    }

    @Test
    public void detectedDigitalOutputStopsPlaybackBehindItsDialog() throws Exception {
        openBrowser(1);
        play(",\"resumePoint\":\"0\"");
        browser.onStateChanged(true); // the display watch (BaseConnectActivity's DisplayStateListener) reports an output
        run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.digital_out_detect_dialog_ok_button);
        // The dialog shows first without its OK button, while the output is still present.
        assertTrue(dialog.isShowing() && !ok.isShown());
        // Meanwhile the player reaches state 6.
        await(() -> player.mState == 6);
        browser.onStateChanged(false); // the output is gone
        // Once the output is gone, OK becomes available.
        assertTrue(ok.isShown());
        ok.performClick();
        // OK starts playback again and the dialog is dismissed.
        await(() -> player.mState == 3 && player.currentPosition > 0);
        assertFalse(dialog.isShowing());
    }
}
