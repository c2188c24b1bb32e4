/*
 * Checks that TransportStateParser and VolumeMuteParser read values from LastChange XML once
 * escape has put it in the entity form of a notify, and that parse returns false for null or
 * broken input.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder's LastChange events, escaped as they arrive in a DMC notify, read by renderer control. */
@RunWith(RobolectricTestRunner.class)
public class LastChangeParserTest {

    /**
     * Only <, > and " are replaced; an & is left as it is, so the XML given here must contain
     * none.
     */
    private static String escape(String xml) {
        return xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Test
    public void transportStateAndStatusAreReadFromEscapedEvent() {
        TransportStateParser parser = new TransportStateParser();
        assertTrue(parser.parse(escape("<Event><InstanceID val=\"0\"><TransportState val=\"PAUSED_PLAYBACK\"/>"
                + "<TransportStatus val=\"OK\"/></InstanceID></Event>")));
        assertEquals("PAUSED_PLAYBACK", parser.getTransportState());
        assertEquals("OK", parser.getTransportStatus());
    }

    @Test
    public void onlyMasterChannelCountsForVolumeAndMute() {
        VolumeMuteParser parser = new VolumeMuteParser();
        // The LF volume of 3 comes first yet is ignored; only the Master values 42 and 1 are kept.
        assertTrue(parser.parse(escape("<Event><InstanceID val=\"0\"><Volume channel=\"LF\" val=\"3\"/>"
                + "<Volume channel=\"Master\" val=\"42\"/><Mute channel=\"Master\" val=\"1\"/></InstanceID></Event>")));
        assertEquals("42", parser.getVolume());
        assertEquals("1", parser.getMute());
    }

    @Test
    public void nullOrMalformedEventIsRefused() {
        TransportStateParser parser = new TransportStateParser();
        assertFalse(parser.parse(null));
        // The TransportState element is opened but never closed before </Event>, so the text does
        // not parse.
        assertFalse(parser.parse("&lt;Event&gt;&lt;TransportState val=&quot;PLAYING&quot;&gt;&lt;/Event&gt;"));
        assertFalse(new VolumeMuteParser().parse(null));
        // A parser that has read nothing reports null.
        assertNull(new VolumeMuteParser().getVolume());
    }
}
