/*
 * Stand-in for the native DLNA / DTCP / P2P stack behind jni/DLNAConnect (libraries
 * p2p-wrapper-shared, diptrs-global, tvconnect, wrapper-main), for the natives the app reaches.
 * The LAN it sees holds one recorder, RecorderStub: device search and description, renderer
 * control (DMC) with LastChange events, the local player feed (DMP), DTCP sessions (a line
 * exchange on the recorder's DTCP port), thumbnails, HTTP GET, resume points, and the P2P link
 * and player. Results the native stack reports later go to DLNAConnect's own callbacks from
 * another thread.
 */
package com.zennolor.avc.diga.stubs;

import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zennolor.avc.diga.main.dlna.common.HttpGetResponse;
import com.zennolor.avc.diga.main.dlna.dmc.DmcPositionInfoRes;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.jni.CallbackManager;
import com.zennolor.avc.diga.main.jni.DLNAConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zennolor.avc.diga.main.jni.DLNAConnect", isInAndroidSdk = false)
public class ShadowDLNAConnect {
    /** Setting: this phone has no DTCP support; DTCP init then refuses with -24 (no DTCP port). */
    public static volatile boolean dtcpUnsupported = false;

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final int LOOPBACK_LE = 0x0100007f;

    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dlna-stub-callbacks");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean upnp, dmc, dmp, p2pInit, p2pConnected;
    private static volatile int stackStarts;
    private static volatile String renderer;
    private static final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private static byte[] dtcpKey;
    private static final Map<Integer, Socket> dtcpSessions = new ConcurrentHashMap<>();
    private static int nextHandle = 1;
    private static Socket dmpDtcp, p2pDtcp;
    private static volatile HttpURLConnection thumbnailRequest;
    private static final Feed dmpFeed = new Feed();
    private static Feed p2pFeed;

    // ---- helpers

    /**
     * Calls DLNAConnect's private static callback on the callback thread, unless the app has
     * started its stack again since (a callback of an earlier app start is dropped, as a process
     * restart drops it).
     */
    static void callback(String name, Class<?>[] types, Object... args) {
        int start = stackStarts;
        events.execute(() -> {
            if (start != stackStarts) {
                return;
            }
            try {
                Method m = DLNAConnect.class.getDeclaredMethod(name, types);
                m.setAccessible(true);
                m.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        });
    }

    private static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(field, e);
        }
    }

    static HttpURLConnection open(String url, String method, String timeSeek) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method);
        if (timeSeek != null) {
            c.setRequestProperty("TimeSeekRange.dlna.org", timeSeek);
        }
        return c;
    }

    static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? new byte[0] : in.readAllBytes();
        }
    }

    /** True for the recorder's UUID, with or without "uuid:", while the LAN can be searched. */
    private static boolean isRecorder(String uuid) {
        return upnp && RecorderStub.isRunning() && uuid != null && uuid.replaceFirst("^uuid:", "").equals(RecorderStub.uuid());
    }

    private static String eventUrl(String serviceType) {
        return "http://127.0.0.1:" + RecorderStub.value("X_MOJ_EVENT_PORT") + RecorderStub.eventSubUrl(serviceType);
    }

    /** Sends the service's LastChange to each subscription made on it. */
    private static void sendEvents(boolean avTransport) {
        String url = eventUrl(avTransport ? AV_TRANSPORT : RENDERING_CONTROL);
        String xml = RecorderStub.lastChange(avTransport).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
        for (Map.Entry<String, String> s : subscriptions.entrySet()) {
            if (s.getValue().equals(url)) {
                callback("native_notify_callback", new Class<?>[] {String.class, int.class, String.class, int.class},
                        s.getKey(), 0, xml, 0);
            }
        }
    }

    /** Runs a renderer action; a change the recorder accepts is followed by its event. */
    private static int dmcAction(int result, boolean avTransport) {
        if (result == 0) {
            sendEvents(avTransport);
        }
        return result;
    }

    private static boolean dmcReady() {
        return dmc && renderer != null && RecorderStub.isRunning();
    }

    // ---- stack and device search

    /**
     * A stack start is a new app process. Robolectric builds a new application per test in one
     * JVM, while CallbackManager is a process-wide singleton: the listeners of earlier
     * applications go, as does the stack's own state.
     */
    @Implementation
    protected static synchronized int native_initDlnaStack() {
        try {
            Field f = CallbackManager.class.getDeclaredField("mCallbackListener");
            f.setAccessible(true);
            ((List<?>) f.get(CallbackManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        stackStarts++;
        upnp = dmc = dmp = p2pInit = p2pConnected = false;
        VRDMCTERMINATE();
        native_DTCP_fin();
        native_DMP_DTCP_close();
        native_P2P_DTCP_close();
        dmpFeed.end();
        native_p2p_delete_player();
        return 0;
    }

    @Implementation
    protected static int native_initUpnp(String docroot, byte[] md5Key) {
        upnp = docroot != null && md5Key != null && md5Key.length > 0;
        return upnp ? 1 : -1;
    }

    @Implementation
    protected static void native_terminateUpnp() {
        upnp = false;
    }

    private static SearchDeviceResult found() {
        SearchDeviceResult r = new SearchDeviceResult();
        set(r, "mUuid", RecorderStub.uuid());
        set(r, "mIpAddress", LOOPBACK_LE);
        return r;
    }

    @Implementation
    protected static SearchDeviceResult[] native_searchDevice(int timeout, int searchType) {
        return upnp && RecorderStub.isRunning() ? new SearchDeviceResult[] {found()} : null;
    }

    @Implementation
    protected static SearchDeviceResult native_searchDeviceWithUuid(String uuid, int timeout, int searchType) {
        return isRecorder(uuid) ? found() : null;
    }

    /** The device description, fetched from the recorder's description URL. */
    @Implementation
    protected static String VRGETVENDORPROTOCOL(String uuid) {
        if (!isRecorder(uuid)) {
            return null;
        }
        try {
            HttpURLConnection c = open("http://127.0.0.1:" + RecorderStub.value("X_MOJ_DMS_PORT") + "/description.xml", "GET", null);
            return c.getResponseCode() == 200 ? new String(read(c), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static int VRGETVENDORIPADDR(String uuid) {
        return isRecorder(uuid) ? LOOPBACK_LE : 0;
    }

    @Implementation
    protected static int VRGETPORT(int portType) {
        return ShadowHttpdManager.freePort(portType);
    }

    // ---- renderer control (DMC)

    @Implementation
    protected static int VRDMCINIT(int port) {
        subscriptions.clear();
        renderer = null;
        dmc = true;
        return 0;
    }

    @Implementation
    protected static int VRDMCTERMINATE() {
        subscriptions.clear();
        renderer = null;
        dmc = false;
        return 0;
    }

    @Implementation
    protected static int VRDMCSETCONNECTRNDERER(String udn) {
        if (!dmc || !isRecorder(udn)) {
            return -1;
        }
        renderer = udn;
        return 0;
    }

    @Implementation
    protected static int VRDMCSETCONNECTSERVER(String udn) {
        return dmc && isRecorder(udn) ? 0 : -1;
    }

    @Implementation
    protected static String VRGETSERVICELISTEVENTSUBURL(String uuid, String serviceType) {
        return isRecorder(uuid) && RecorderStub.eventSubUrl(serviceType) != null ? eventUrl(serviceType) : null;
    }

    /** The RenderingControl (volume and mute) event URL. */
    @Implementation
    protected static String VRGETEVENTSUBURL(String uuid) {
        return isRecorder(uuid) ? eventUrl(RENDERING_CONTROL) : null;
    }

    /** Subscribes; as in UPnP, the current state follows at once as the first event. */
    @Implementation
    protected static int native_startSubscribe(String key, String url) {
        boolean av = eventUrl(AV_TRANSPORT).equals(url);
        if (!dmc || key == null || !RecorderStub.isRunning() || !(av || eventUrl(RENDERING_CONTROL).equals(url))) {
            return -1;
        }
        subscriptions.put(key, url);
        sendEvents(av);
        return 0;
    }

    @Implementation
    protected static void native_stopSubscribe(String key) {
        subscriptions.remove(key);
    }

    @Implementation
    protected static int VRDMCSETAVTRANSPORTURI(int netType, int playType, String url, String metaData) {
        return dmcReady() ? dmcAction(RecorderStub.setTransportUri(url, metaData), true) : -1;
    }

    @Implementation
    protected static int VRDMCPLAY(int netType, int playType, String speed) {
        return dmcReady() && "1".equals(speed) ? dmcAction(RecorderStub.play(), true) : -1;
    }

    @Implementation
    protected static int VRDMCPAUSE(int netType, int playType) {
        return dmcReady() ? dmcAction(RecorderStub.pause(), true) : -1;
    }

    @Implementation
    protected static int VRDMCSTOP(int netType, int playType) {
        return dmcReady() ? dmcAction(RecorderStub.stopPlayback(), true) : -1;
    }

    @Implementation
    protected static int VRDMCSEEK(int netType, int playType, String seekMode, String target) {
        Matcher m = Pattern.compile("(\\d+):(\\d\\d):(\\d\\d)").matcher(target == null ? "" : target);
        if (!dmcReady() || !"REL_TIME".equals(seekMode) || !m.matches()) {
            return -1;
        }
        int seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
        return dmcAction(RecorderStub.seek(seconds), true);
    }

    @Implementation
    protected static int VRDMCGETPOSITIONINFO(int flagOpt, long pos, DmcPositionInfoRes result) {
        if (!dmcReady()) {
            return -1;
        }
        set(result, "mRelTime", RecorderStub.relTime(RecorderStub.positionMs()));
        return 0;
    }

    @Implementation
    protected static int VRDMCSETVOLUME(int mode, String channel, int volume) {
        return dmcReady() && "Master".equals(channel) ? dmcAction(RecorderStub.setVolume(volume), false) : -1;
    }

    @Implementation
    protected static int VRDMCSETMUTE(int mode, String channel, int mute) {
        return dmcReady() && "Master".equals(channel) ? dmcAction(RecorderStub.setMute(mute), false) : -1;
    }

    // ---- HTTP and resume points

    @Implementation
    protected static int native_http_get(String url, String targetFile, int targetFileFlag, HttpGetResponse response) {
        try {
            HttpURLConnection c = open(url, "GET", null);
            c.setReadTimeout(targetFileFlag * 1000);
            byte[] body = read(c);
            set(response, "mStatus", c.getResponseCode());
            set(response, "mBodyData", new String(body, StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static String VRGETRESUMEPOINT(String controlUrl, String contentUrl) {
        try {
            HttpURLConnection c = open(controlUrl + "?content=" + URLEncoder.encode(contentUrl, "UTF-8"), "GET", null);
            return c.getResponseCode() == 200 ? new String(read(c), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static int VRUPDATERESUMEPOINT(String controlUrl, String contentUrl, String resumePoint) {
        try {
            HttpURLConnection c = open(controlUrl + "?content=" + URLEncoder.encode(contentUrl, "UTF-8"), "POST", null);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(resumePoint.getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == 200 ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    // ---- DTCP

    @Implementation
    protected static synchronized int native_DTCP_init(byte[] authenticationKey, byte[] privateKey, int privateKeyLength) {
        if (dtcpUnsupported) {
            return -24;
        }
        dtcpKey = authenticationKey;
        return 0;
    }

    @Implementation
    protected static synchronized int native_DTCP_fin() {
        for (Integer h : dtcpSessions.keySet()) {
            native_DTCP_close(h);
        }
        dtcpKey = null;
        return 0;
    }

    private static Socket connect(String ip, int port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), 3000);
            s.setSoTimeout(5000);
            return s;
        } catch (IOException e) {
            return null;
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    @Implementation
    protected static synchronized int native_DTCP_open(String ip, int port, byte mode) {
        Socket s = dtcpUnsupported ? null : connect(ip, port);
        if (s == null) {
            return -1;
        }
        int handle = nextHandle++;
        dtcpSessions.put(handle, s);
        return handle;
    }

    /** Registers this phone with the recorder over the session; the outcome arrives through dtcp_callback. */
    @Implementation
    protected static synchronized int native_DTCP_setRaDevice(int handle) {
        Socket s = dtcpSessions.get(handle);
        if (s == null) {
            return -1;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : dtcpKey == null ? new byte[0] : dtcpKey) {
            hex.append(String.format("%02x", b));
        }
        events.execute(() -> {
            int result;
            try {
                new PrintWriter(s.getOutputStream(), true).println("RA " + hex);
                String reply = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                result = "OK".equals(reply) ? 0 : -2;
            } catch (IOException e) {
                result = -1;
            }
            callback("dtcp_callback", new Class<?>[] {int.class}, result);
        });
        return 0;
    }

    @Implementation
    protected static synchronized int native_DTCP_close(int handle) {
        Socket s = dtcpSessions.remove(handle);
        close(s);
        return s == null ? -1 : 0;
    }

    @Implementation
    protected static synchronized int native_DMP_DTCP_open(String ip, int port) {
        close(dmpDtcp);
        dmpDtcp = dtcpUnsupported ? null : connect(ip, port);
        return dmpDtcp == null ? -1 : 0;
    }

    @Implementation
    protected static synchronized int native_DMP_DTCP_close() {
        close(dmpDtcp);
        dmpDtcp = null;
        return 0;
    }

    @Implementation
    protected static synchronized int native_P2P_DTCP_open(String ip, int port) {
        close(p2pDtcp);
        p2pDtcp = dtcpUnsupported ? null : connect(ip, port);
        return p2pDtcp == null ? -1 : 0;
    }

    @Implementation
    protected static synchronized int native_P2P_DTCP_close() {
        close(p2pDtcp);
        p2pDtcp = null;
        return 0;
    }

    /** The thumbnail at strLogoPath (a URL on the recorder), or null. */
    @Implementation
    protected static byte[] native_create_thumbnail(int playerType, String uri, int sec, String strLogoPath, String strIconPath) {
        try {
            HttpURLConnection c = open(strLogoPath, "GET", null);
            thumbnailRequest = c;
            return c.getResponseCode() == 200 ? read(c) : null;
        } catch (IOException e) {
            return null;
        } finally {
            thumbnailRequest = null;
        }
    }

    @Implementation
    protected static int native_cancel_create_thumbnail() {
        HttpURLConnection c = thumbnailRequest;
        if (c != null) {
            c.disconnect();
        }
        return 0;
    }

    // ---- local player feed (DMP)

    @Implementation
    protected static int VRDMPINIT(int transMode) {
        dmpFeed.end();
        dmp = true;
        return 0;
    }

    @Implementation
    protected static int native_dmp_set_player_params(String docRoot, String tsPath, String resPath, int adLogoStartTime,
            int extLogoStartTime, boolean isUrl) {
        return dmp && docRoot != null ? 0 : -1;
    }

    @Implementation
    protected static int VRDMPSETDOCUMENTROOT(String documentRoot) {
        return dmp ? dmpFeed.documentRoot(documentRoot) : -1;
    }

    @Implementation
    protected static int VRDMPSETPLAYLISTFILENAME(String fileName) {
        return dmp ? dmpFeed.playlist(fileName) : -1;
    }

    @Implementation
    protected static int VRDMPSETPORT(int port) {
        return dmp ? dmpFeed.port(port) : -1;
    }

    @Implementation
    protected static int VRDMPSETPLAYCONTENT(String playContent, String profiles) {
        return dmp ? dmpFeed.play(playContent) : -1;
    }

    @Implementation
    protected static int native_dmp_is_prepared() {
        return dmpFeed.prepared();
    }

    @Implementation
    protected static int VRDMPSEEK(long position, char flag) {
        return dmpFeed.seek(position);
    }

    @Implementation
    protected static int native_dmp_unpause() {
        return dmpFeed.unpause();
    }

    @Implementation
    protected static int VRDMPSTOP() {
        return dmpFeed.stop();
    }

    @Implementation
    protected static int VRDMPSTOPTHREADS() {
        return dmpFeed.stopThreads();
    }

    @Implementation
    protected static int VRDMPEND() {
        dmp = false;
        return dmpFeed.end();
    }

    // ---- P2P link and player

    @Implementation
    protected static int native_p2p_init(byte[] udid, byte[] tvId, int timeOut, byte[] privateKey, boolean isDtcpTransfer,
            String documentRoot) {
        p2pInit = udid.length > 0 && tvId.length > 0 && documentRoot != null;
        callback("p2p_init_cb", new Class<?>[] {int.class, int.class}, p2pInit ? 1 : -3, 0);
        return 0;
    }

    /**
     * Connects to the recorder whose device id (X_MHC_DEVICE_ID) is given; its address is 127.0.0.1.
     * The relay can't be reached while the phone has no active network.
     */
    @Implementation
    protected static int native_p2p_p2p_connect(byte[] udid, byte[] tvId, int timeOut, int maxRetry) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        p2pConnected = p2pInit && network.getActiveNetworkInfo() != null && RecorderStub.isRunning() && new String(udid).equals(RecorderStub.value("X_MHC_DEVICE_ID"));
        int port = p2pConnected ? Integer.parseInt(RecorderStub.value("X_MOJ_DTCP_PORT_INET")) : 0;
        callback("p2p_connect_cb", new Class<?>[] {int.class, int.class, int.class, int.class, short.class, short.class},
                p2pConnected ? 1 : -2, port, p2pConnected ? 0 : 2, 0x7f000001, (short) 0, (short) 0);
        return 0;
    }

    @Implementation
    protected static int native_p2p_p2p_disconnect(int disconnect) {
        boolean was = p2pConnected;
        p2pConnected = false;
        callback("p2p_disconnect_cb", new Class<?>[] {int.class}, was ? 1 : -1);
        return 0;
    }

    @Implementation
    protected static synchronized int native_p2p_create_player() {
        if (p2pFeed == null) {
            p2pFeed = new Feed();
        }
        return 0;
    }

    @Implementation
    protected static synchronized int native_p2p_delete_player() {
        if (p2pFeed == null) {
            return -1;
        }
        p2pFeed.end();
        p2pFeed = null;
        return 0;
    }

    private static synchronized Feed p2pPlayer() {
        return p2pFeed != null ? p2pFeed : new Feed();
    }

    @Implementation
    protected static int native_p2p_set_player_params(String tsPath, int adLogoStartTime, int extLogoStartTime, boolean isUrl) {
        return p2pFeed != null && tsPath != null ? 0 : -1;
    }

    @Implementation
    protected static int native_p2p_set_playerDocumentRootParam(String documentRoot) {
        return p2pPlayer().documentRoot(documentRoot);
    }

    @Implementation
    protected static int native_p2p_set_playlistFileName(String fileName) {
        return p2pPlayer().playlist(fileName);
    }

    @Implementation
    protected static int native_p2p_set_playerPortParam(int port) {
        return p2pPlayer().port(port);
    }

    @Implementation
    protected static int native_p2p_set_play_content(String playContent) {
        return p2pConnected ? p2pPlayer().play(playContent) : -1;
    }

    @Implementation
    protected static int native_p2p_is_prepared() {
        return p2pPlayer().prepared();
    }

    @Implementation
    protected static int native_p2p_player_seek(long position, char flag) {
        return p2pPlayer().seek(position);
    }

    @Implementation
    protected static int native_p2p_player_pause() {
        return p2pPlayer().pause();
    }

    @Implementation
    protected static int native_p2p_player_unpause() {
        return p2pPlayer().unpause();
    }

    @Implementation
    protected static int native_p2p_player_stop() {
        return p2pPlayer().stop();
    }

    @Implementation
    protected static int native_p2p_player_stop_threads() {
        return p2pPlayer().stopThreads();
    }

    /**
     * A player feed: fetches the content from the recorder (from the seek time on, with DLNA's
     * TimeSeekRange header), writes it into the document root under the playlist name (".ts"
     * whole, or ".m3u8" with one segment) and serves that folder on 127.0.0.1:port.
     */
    static final class Feed {
        private String documentRoot;
        private String playlist;
        private String content;
        private int port;
        private HttpServer server;
        private boolean paused;
        private volatile int prepared;
        private int generation;

        synchronized int documentRoot(String dir) {
            documentRoot = dir;
            return dir == null ? -1 : 0;
        }

        synchronized int playlist(String name) {
            playlist = name;
            return name != null && (name.endsWith(".ts") || name.endsWith(".m3u8")) ? 0 : -1;
        }

        synchronized int port(int p) {
            port = p;
            return p > 0 ? 0 : -1;
        }

        synchronized int play(String url) {
            if (url == null || documentRoot == null || playlist == null || port <= 0) {
                return -1;
            }
            try {
                if (server == null) {
                    server = ShadowHttpdManager.serve(documentRoot, port);
                }
            } catch (IOException e) {
                return -1;
            }
            content = url;
            fetch(0);
            return 0;
        }

        int prepared() {
            return prepared;
        }

        synchronized int seek(long ms) {
            if (content == null) {
                return -1;
            }
            fetch(ms);
            return 0;
        }

        synchronized int pause() {
            paused = content != null;
            return paused ? 0 : -1;
        }

        synchronized int unpause() {
            paused = false;
            return content != null ? 0 : -1;
        }

        /** Stops feeding: the written files go, and the served names answer 404. */
        synchronized int stop() {
            generation++;
            prepared = 0;
            File[] files = documentRoot == null || playlist == null ? null : ShadowHttpdManager.map(documentRoot).listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().startsWith(playlist.substring(0, playlist.lastIndexOf('.')))) {
                    f.delete();
                }
            }
            return 0;
        }

        synchronized int stopThreads() {
            generation++;
            if (server != null) {
                server.stop(0);
                server = null;
            }
            return 0;
        }

        synchronized int end() {
            stop();
            stopThreads();
            documentRoot = playlist = content = null;
            port = 0;
            paused = false;
            return 0;
        }

        private void fetch(long ms) {
            int gen = ++generation;
            prepared = 0;
            String url = content;
            String name = playlist;
            File dir = ShadowHttpdManager.map(documentRoot);
            Thread t = new Thread(() -> {
                try {
                    HttpURLConnection c = open(url, "GET", String.format(Locale.US, "npt=%.3f-", ms / 1000.0));
                    if (c.getResponseCode() != 200) {
                        throw new IOException("content answered " + c.getResponseCode());
                    }
                    byte[] ts = read(c);
                    Matcher range = Pattern.compile("npt=[\\d.]+-(\\d+)").matcher(String.valueOf(c.getHeaderField("availableSeekRange.dlna.org")));
                    long left = Math.max(1, (range.find() ? Long.parseLong(range.group(1)) : 0) - ms / 1000);
                    synchronized (this) {
                        if (gen != generation) {
                            return;
                        }
                        dir.mkdirs();
                        if (name.endsWith(".ts")) {
                            Files.write(new File(dir, name).toPath(), ts);
                        } else {
                            String segment = name.replace(".m3u8", "_" + gen + ".ts");
                            Files.write(new File(dir, segment).toPath(), ts);
                            Files.write(new File(dir, name).toPath(), ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + left
                                    + "\n#EXT-X-MEDIA-SEQUENCE:" + gen + "\n#EXTINF:" + left + ".0,\n" + segment
                                    + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.US_ASCII));
                        }
                        prepared = 1;
                    }
                } catch (IOException e) {
                    synchronized (this) {
                        if (gen != generation) {
                            return;
                        }
                        prepared = -1;
                    }
                    callback("notify_dmp_callback", new Class<?>[] {int.class, int.class, int.class, int.class}, 0, -1, (int) ms, 0);
                }
            }, "dmp-feed");
            t.setDaemon(true);
            t.start();
        }
    }
}
