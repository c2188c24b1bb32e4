/*
 * Sends JSON bridge requests through CommandHandler.dispatch and checks the reply maps, then
 * checks the thumbnail and chapter URLs ThumbnailUrls builds from the handler's ContentParams. The
 * renderer the handler reports is read from MOJApplication, so a device must be stored there
 * before the request that expects it.
 */
package com.zennolor.avc.diga.main.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.Fixtures;
import com.zennolor.avc.diga.main.MOJApplication;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Replies of the page bridge that need no screen, and the recorder URLs built for a content item. */
@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {
    private final MOJApplication app = (MOJApplication) RuntimeEnvironment.getApplication();
    /**
     * Built with only the application; the other two arguments are null for every request here.
     */
    private final CommandHandler handler = new CommandHandler(app, null, null);

    /**
     * Wraps the text in JsonParams and returns the reply map, or null for a method name dispatch
     * does not know.
     */
    private HashMap<String, Object> call(String json) {
        return handler.dispatch(new JsonParams(json));
    }

    @Test
    public void repliesCarryTheOutputFunctionAndReason() {
        HashMap<String, Object> init = call("{\"_methodName\":\"appInit\",\"_outputFunc\":\"cb1\"}");
        assertEquals("cb1", init.get("_outputFunc"));
        // The reply repeats the request's _outputFunc and adds a version of 3 and the reason code
        // shown.
        assertEquals(3, init.get("version"));
        assertEquals("0000000000", init.get("reason"));

        HashMap<String, Object> renderer = call("{\"_methodName\":\"getRendererDevice\",\"_outputFunc\":\"cb2\"}");
        // With no renderer stored yet, the id comes back as the string 0.
        assertEquals("0", renderer.get("deviceId16"));
        // The fixture recorder is selected first, since storeRenderer is given getSelectedDevice;
        // the same request then returns the fixture's id.
        app.setSelectedDevice(Fixtures.recorder());
        app.storeRenderer(app.getSelectedDevice());
        renderer = call("{\"_methodName\":\"getRendererDevice\",\"_outputFunc\":\"cb2\"}");
        assertEquals("00A0DE0000000001", renderer.get("deviceId16"));

        HashMap<String, Object> info = call("{\"_methodName\":\"getDeviceInfo\",\"_outputFunc\":\"cb3\","
                + "\"deviceId16\":\"00A0DE0000000001\",\"infoKey\":\"friendlyName\"}");
        assertEquals("Living room recorder", info.get("infoValue"));
    }

    @Test
    public void badParametersAndUnknownDevicesAreRefused() {
        // A mute value that is not accepted gives result error and this reason code.
        HashMap<String, Object> mute = call("{\"_methodName\":\"setRendererMute\",\"_outputFunc\":\"cb\",\"mute\":\"loud\"}");
        assertEquals("error", mute.get("result"));
        assertEquals("1000000002", mute.get("reason"));

        HashMap<String, Object> info = call("{\"_methodName\":\"getDeviceInfo\",\"_outputFunc\":\"cb\","
                + "\"deviceId16\":\"FFFF\",\"infoKey\":\"friendlyName\"}");
        assertEquals("error", info.get("result"));
        // An unknown method gives null, not an error reply, even with no _outputFunc in the
        // request.
        assertNull(call("{\"_methodName\":\"noSuchMethod\"}"));
        assertNull(new JsonParams("{\"_methodName\":").clone().getJson()); // a copy of a request that did not parse
    }

    @Test
    public void recorderUrlsFollowTheContentType() {
        DeviceEntry entry = Fixtures.recorder();
        CommandHandler.ContentParams rec = handler.createContentParams(new JsonParams(
                "{\"contentSourceType\":\"rec\",\"diskId\":\"D1\",\"contentId\":\"C9\"}"));
        // The thumbnail URL uses port 50001 with the size (SD) before disk and content ids; the
        // chapter list uses port 50002 with no size.
        assertEquals("http://10.0.0.5:50001/VIDEO-SD-D1-C9", ThumbnailUrls.thumbnailUrl("10.0.0.5", entry, rec, "SD"));
        assertEquals("http://10.0.0.5:50002/CHAPLIST-D1-C9", ThumbnailUrls.chapterUrl("10.0.0.5", entry, rec));
        CommandHandler.ContentParams channel = handler.createContentParams(new JsonParams(
                "{\"contentSourceType\":\"channel\",\"physicalCh\":\"10\",\"networkId\":\"N\",\"tsId\":\"T\","
                + "\"serviceId\":\"S\",\"input\":\"I\",\"date\":\"20260101\"}"));
        // The physical channel appears as four hex digits (10 becomes 000a), then the other fields
        // in order; a null size adds no size segment.
        assertEquals("http://10.0.0.5:50001/CHANNEL-000a-N-T-S-I-20260101",
                ThumbnailUrls.thumbnailUrl("10.0.0.5", entry, channel, null));
    }
}
