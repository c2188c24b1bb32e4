/*
 * Checks that every activity can be built and taken through setup from an intent that carries the
 * extras it reads, and that a view from its layout then exists. A recorder fixture is made the
 * selected device first, because the device-detail screen is opened with that recorder's id.
 */
package com.zennolor.avc.diga.main.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.zennolor.avc.diga.main.Fixtures;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.wwmoj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest starts from its intent and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    /**
     * Points the intent at the screen, builds it through create, start and resume, and fails with
     * the screen's simple name if viewId is not in the resulting view tree.
     */
    private static void shows(Class<? extends Activity> screen, Intent intent, int viewId) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull(screen.getSimpleName(), activity.findViewById(viewId));
    }

    @Test
    public void everyScreenStartsAndShowsItsLayout() {
        MOJApplication app = (MOJApplication) RuntimeEnvironment.getApplication();
        DeviceEntry recorder = Fixtures.recorder();
        app.setSelectedDevice(recorder);

        shows(SplashActivity.class, new Intent(), R.id.image_splash);
        // The push splash is given a url extra.
        shows(SplashFromPushActivity.class, new Intent().putExtra("url", "https://guide.service.example/x"), R.id.image_splash);
        shows(MOJTopActivity.class, new Intent(), R.id.pager);
        shows(EULAActivity.class, new Intent(), R.id.eula_scroll);
        shows(LoginSelectActivity.class, new Intent(), R.id.loginselect_start_login_button);
        shows(LoginActivity.class, new Intent(), R.id.login_button);
        shows(DeviceRegistActivity.class, new Intent(), R.id.usable_device_list);
        shows(DeviceDetailActivity.class, new Intent().putExtra("EXTRA_DEVICE_ID", recorder.deviceInfo.getDeviceId()),
                R.id.fragment_device_detail);
        // The two device lists differ only in the NOLOGIN extra they are started with.
        shows(DeviceSelectActivity.class, new Intent().putExtra("NOLOGIN", true), R.id.device_list);
        shows(DeviceSelectOnLoginActivity.class, new Intent().putExtra("NOLOGIN", false), R.id.device_list_login);
        shows(MOJBrowserActivity.class, new Intent().putExtra("EXTRA_URL", "https://www.portal.example/pmc/start"),
                R.id.moj_webview);
        shows(P2PCheckActivity.class, new Intent(), R.id.layout_fullscreen);
    }
}
