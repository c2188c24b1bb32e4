/*
 * Builds a DeviceEntry whose device description is parsed from the recorder.xml test resource.
 */
package com.zennolor.avc.diga.main;

import com.zennolor.avc.diga.main.connection.DeviceDescription;

import java.io.InputStream;
import java.util.Scanner;

/** A known recorder built from the description fixture, as the app builds one from a search. */
public class Fixtures {
    public static DeviceEntry recorder() {
        InputStream in = Fixtures.class.getResourceAsStream("/fixtures/recorder.xml");
        DeviceEntry entry = new DeviceEntry();
        entry.deviceInfo = new DeviceDescription();
        // The \A delimiter makes next() return the whole stream as one string, so the whole XML
        // document goes to parseDeviceXml at once.
        entry.deviceInfo.parseDeviceXml(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        return entry;
    }
}
