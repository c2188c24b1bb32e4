/*
 * Pins down how MOJApplication's stored settings relate to one another, with a Robolectric
 * application instance that starts from default state. The assertions fix defaults such as METHOD1
 * and a buffer of 4. They also check which setters flip which getters, for example setEulaAccepted
 * turning on isPrivacyAccepted.
 */
package com.zennolor.avc.diga.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's stored state: each value is read back under the names the screens use for it. */
@RunWith(RobolectricTestRunner.class)
public class MOJApplicationTest {
    private final MOJApplication app = (MOJApplication) RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndFlagsAreOneStoredValueEach() {
        // The first assertion fixes the starting state: the EULA reads as accepted before
        // clearEula is called.
        assertTrue(app.isEulaAccepted());
        app.clearEula();
        assertFalse(app.isEulaAccepted());

        app.setEulaEeaVersion(1);
        assertEquals(1, app.getEulaRegion());
        app.setSelectGuide(false);
        assertFalse(app.isSelectGuide());
        app.setRegistGuide(false);
        assertFalse(app.isRegistGuide());
        app.setDetailGuide(false);
        assertFalse(app.isDetailGuide());

        assertEquals(MOJApplication.METHOD1, app.getPlaybackMethod());
        app.setPlaybackMethod(MOJApplication.METHOD2);
        assertEquals(MOJApplication.METHOD2, app.getPlaybackMethod());
        assertEquals(4, app.getBufferSec());
        app.setBufferSec(9);
        assertEquals(9, app.getBufferSec());

        // These pairs check that one setter changes a getter with a different name, so a refactor
        // that splits the stored value breaks the test.
        assertFalse(app.isPrivacyAccepted());
        app.setEulaAccepted(true);
        assertTrue(app.isPrivacyAccepted());
        assertFalse(app.isDeviceRegistered());
        app.setPrivacyAcceptedEea(true);
        assertTrue(app.isDeviceRegistered());
    }

    @Test
    public void credentialsDecideTheLoginMode() {
        // Login mode depends only on whether credentials are stored: it is on before
        // saveCredentials, off after it, and on again after initCredentials.
        assertTrue(app.isNoLoginMode());
        app.saveCredentials("user@example", "secret");
        assertEquals("user@example", app.getUserName());
        assertEquals("secret", app.getPassword());
        assertFalse(app.isNoLoginMode());
        app.initCredentials();
        assertTrue(app.isNoLoginMode());
    }

    @Test
    public void devicesSurviveARestartWithTheirSelectionAndRenderer() {
        // The fixture recorder's home quality is SD, as parsed from recorder.xml.
        DeviceEntry entry = Fixtures.recorder();
        assertEquals("SD", entry.getHomeQuality());
        entry.setInetQuality("SD");
        app.setSelectedDevice(entry);
        app.storeRenderer(entry);
        assertTrue(app.isUnregistered());

        // refreshDeviceInfo reloads the stored state, so the assertions after it test what was
        // persisted and not the objects held in memory.
        app.refreshDeviceInfo();
        DeviceEntry loaded = app.getLastSelectedDevice();
        assertEquals("00A0DE0000000001", loaded.deviceInfo.getDeviceId());
        assertEquals("SD", loaded.getInetQuality());
        // The same loaded entry must come back from findDevice and getRenderer, which compares
        // them using DeviceEntry's equals.
        assertEquals(loaded, app.findDevice("00A0DE0000000001"));
        assertEquals(loaded, app.getRenderer());

        // After the removal and a reload, both the device list and the last selection must be
        // empty.
        app.removeDevice(loaded);
        app.refreshDeviceInfo();
        assertTrue(app.getDeviceList().isEmpty());
        assertNull(app.getLastSelectedDevice());
    }
}
