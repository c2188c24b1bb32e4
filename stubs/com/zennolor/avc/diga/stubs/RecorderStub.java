/*
 * Stand-in for the home video recorder on the LAN (one device, at 127.0.0.1). It holds the
 * recorder's state in memory (renderer transport state, position, volume, mute, content, resume
 * points, pairings, locale) and serves its HTTP endpoints on the ports its device description
 * (stubs/recorder/description.xml) names: registration CGIs, thumbnails, chapter lists, content
 * (a generated MPEG-TS stream), resume point and locale, event state, description, and the DTCP
 * ports (a one-line exchange). Registering the phone at its CGI also registers the recorder to the
 * account signed in with that one-time key (CloudStub.registerAccess). The native stack's
 * stand-in (ShadowDLNAConnect) also uses it in-process, as the stack talks to the recorder.
 */
package com.zennolor.avc.diga.stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RecorderStub {
    /** Length of every recording the recorder holds, and the spacing of its chapters. */
    public static final int CONTENT_SECONDS = 600;
    public static final int CHAPTER_SECONDS = 120;
    /** Setting: how many phones the recorder accepts as access devices. */
    public static volatile int pairingLimit = 16;

    private static String description;
    private static final List<ServerSocket> servers = new ArrayList<>();

    // Renderer (AVTransport / RenderingControl) state.
    private static String uri;
    private static int durationSec;
    private static String transportState = "NO_MEDIA_PRESENT";
    private static long positionMs;
    private static long playStartNanos;
    private static int volume = 20;
    private static int mute;
    // Recorder state.
    private static final Map<String, String> resumePoints = new HashMap<>();
    private static final Map<String, String> pairings = new HashMap<>();
    private static String locale;

    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        try {
            description = new String(Files.readAllBytes(Paths.get("stubs/recorder/description.xml")), StandardCharsets.UTF_8);
            serve("X_MOJ_RSREG_PORT", "/cgi-bin/", RecorderStub::cgi);
            serve("X_DRC_PORT", "/cgi-bin/", RecorderStub::cgi);
            serve("X_MOJ_JP_THUMBNAIL_PORT", "/", RecorderStub::media);
            serve("X_MOJ_CHAPLIST_PORT", "/", RecorderStub::chapters);
            serve("X_MOJ_CONTROL_PORT", "/control/", RecorderStub::control);
            serve("X_MOJ_DMS_PORT", "/description.xml", ex -> text(ex, "text/xml", description()));
            serve("X_MOJ_EVENT_PORT", value("X_MOJ_EVENT_PATH") + "/", ex -> text(ex, "text/xml",
                    lastChange(ex.path.endsWith("AVTransport"))));
            dtcp("X_MOJ_DTCP_PORT_HOME");
            dtcp("X_MOJ_DTCP_PORT_INET");
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("recorder stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        servers.clear();
    }

    public static synchronized boolean isRunning() {
        return !servers.isEmpty();
    }

    /** The device description XML. */
    public static synchronized String description() {
        return description;
    }

    /** Setting: the description gets this element's text (e.g. an older X_MOJ_VERSION) until the next start. */
    public static synchronized void setValue(String tag, String text) {
        description = description.replaceFirst("<" + tag + ">.*?</" + tag + ">", "<" + tag + ">" + text + "</" + tag + ">");
    }

    /** Text of the first element of that name in the description. */
    public static synchronized String value(String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(description);
        return m.find() ? m.group(1) : null;
    }

    /** The UDN without "uuid:". */
    public static String uuid() {
        return value("UDN").substring("uuid:".length());
    }

    /** The eventSubURL of the service of that type, from the description's service list. */
    public static synchronized String eventSubUrl(String serviceType) {
        Matcher m = Pattern.compile("<serviceType>" + Pattern.quote(serviceType)
                + "</serviceType>\\s*<eventSubURL>(.*?)</eventSubURL>").matcher(description);
        return m.find() ? m.group(1) : null;
    }

    // ---- renderer: every method returns 0 on success, -1 when the request does not fit the state

    public static synchronized int setTransportUri(String url, String metadata) {
        if (url == null) {
            return -1;
        }
        uri = url;
        Matcher d = Pattern.compile("duration=\"(\\d+):(\\d+):(\\d+)").matcher(metadata == null ? "" : metadata);
        durationSec = d.find() ? Integer.parseInt(d.group(1)) * 3600 + Integer.parseInt(d.group(2)) * 60
                + Integer.parseInt(d.group(3)) : CONTENT_SECONDS;
        transportState = "STOPPED";
        positionMs = 0;
        return 0;
    }

    public static synchronized int play() {
        if (uri == null) {
            return -1;
        }
        if (!"PLAYING".equals(transportState)) {
            positionMs = positionMs();
            playStartNanos = System.nanoTime();
            transportState = "PLAYING";
        }
        return 0;
    }

    public static synchronized int pause() {
        if (!"PLAYING".equals(transportState)) {
            return -1;
        }
        positionMs = positionMs();
        transportState = "PAUSED_PLAYBACK";
        return 0;
    }

    /** Stopping keeps where the content was left as its resume point. */
    public static synchronized int stopPlayback() {
        if (uri != null) {
            long at = positionMs();
            if (at > 0) {
                resumePoints.put(contentKey(uri), relTime(at));
            }
            transportState = "STOPPED";
        }
        positionMs = 0;
        return 0;
    }

    public static synchronized int seek(int seconds) {
        if (uri == null || seconds < 0 || seconds > durationSec) {
            return -1;
        }
        positionMs = seconds * 1000L;
        playStartNanos = System.nanoTime();
        return 0;
    }

    public static synchronized int setVolume(int v) {
        if (v < 0 || v > 100) {
            return -1;
        }
        volume = v;
        return 0;
    }

    public static synchronized int setMute(int m) {
        if (m != 0 && m != 1) {
            return -1;
        }
        mute = m;
        return 0;
    }

    /** Position in ms; it advances while playing, up to the content's end. */
    public static synchronized long positionMs() {
        long at = positionMs;
        if ("PLAYING".equals(transportState)) {
            at += (System.nanoTime() - playStartNanos) / 1000000L;
        }
        return Math.min(at, durationSec * 1000L);
    }

    public static synchronized String transportState() {
        return transportState;
    }

    public static synchronized int volume() {
        return volume;
    }

    public static synchronized int mute() {
        return mute;
    }

    /** The LastChange XML of the AVTransport (true) or RenderingControl service. */
    public static synchronized String lastChange(boolean avTransport) {
        return avTransport
                ? "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
                        + transportState + "\"/><TransportStatus val=\"OK\"/></InstanceID></Event>"
                : "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                        + volume + "\"/><Mute channel=\"Master\" val=\"" + mute + "\"/></InstanceID></Event>";
    }

    public static String relTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    // ---- HTTP endpoints (a small HTTP/1.1 server: the recorder's header names, e.g. X-MEI-RESULT, go out as written)

    /** One request and the answer being built; a handler returns the body, or null for 404. */
    static final class Exchange {
        String method;
        String path;
        String query;
        final Map<String, String> requestHeaders = new HashMap<>(); // names in lower case
        String body;
        String client;
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    interface Handler {
        byte[] handle(Exchange ex) throws IOException;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(String portTag, String prefix, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(value(portTag)), 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        daemon("recorder-http", () -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon("recorder-http", () -> exchange(s, prefix, handler));
                } catch (IOException e) {
                    // stopped
                }
            }
        });
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void exchange(Socket socket, String prefix, Handler handler) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Exchange ex = new Exchange();
            ex.client = s.getInetAddress().getHostAddress();
            String[] request = readLine(in).split(" ");
            ex.method = request[0];
            URI uri = URI.create(request[1]);
            ex.path = uri.getRawPath();
            ex.query = uri.getRawQuery();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                ex.requestHeaders.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.US), h.substring(h.indexOf(':') + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(ex.requestHeaders.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(in.readNBytes(n));
                }
                while (!readLine(in).isEmpty()) {
                    // trailer
                }
            } else if (ex.requestHeaders.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(ex.requestHeaders.get("content-length"))));
            }
            ex.body = body.toString("UTF-8");
            byte[] out;
            try {
                out = ex.path.startsWith(prefix) ? handler.handle(ex) : null;
            } catch (RuntimeException e) {
                ex.status = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                ex.status = 404;
                out = new byte[0];
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + (ex.status == 200 ? " OK" : " Error") + "\r\n");
            ex.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream o = s.getOutputStream();
            o.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(ex.method)) {
                o.write(out);
            }
            o.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent no request
        }
    }

    private static byte[] text(Exchange ex, String type, String text) {
        ex.headers.put("Content-Type", type);
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (text == null ? "" : text.trim()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Registration of this phone: as an access device (the app's own CGI) or by pairing info. */
    private static byte[] cgi(Exchange ex) throws IOException {
        String name = ex.path.substring("/cgi-bin/".length());
        Map<String, String> f = form(ex.body);
        String key = null;
        if (!"100".equals(f.get("SID"))) {
            key = null;
        } else if ("regist_access_device_info.cgi".equals(name) && f.get("cAPPINFO") != null) {
            // A phone with no cloud key (used without an account) is paired by its address.
            key = f.get("cHASH") != null ? f.get("cHASH") : f.get("cONETIMEKEY") != null ? f.get("cONETIMEKEY") : ex.client;
        } else if ("regist_pairing_info.cgi".equals(name) && f.get("cONETIMEKEY") != null) {
            key = f.get("cDEVID");
        } else {
            return null;
        }
        String expiry = null;
        if (key != null && !key.isEmpty()) {
            synchronized (RecorderStub.class) {
                expiry = pairings.get(key);
                if (expiry == null && pairings.size() < pairingLimit) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, 1);
                    expiry = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
                    pairings.put(key, expiry);
                }
            }
        }
        if (expiry != null && name.startsWith("regist_access")) {
            // The recorder joins the account whose sign-in handed out the one-time key.
            CloudStub.registerAccess(value("X_MHC_DEVICE_ID"), value("friendlyName"), f.get("cONETIMEKEY"), f.get("cHASH"));
        }
        ex.headers.put("X-MEI-RESULT", expiry == null ? "NG" : "OK");
        if (expiry == null) {
            return text(ex, "text/plain", key == null ? "NG,PARAM" : "NG,LIMIT");
        }
        return text(ex, "text/plain", name.startsWith("regist_access") ? "OK," + expiry
                : "OK," + value("X_MHC_DEVICE_ID") + "," + value("friendlyName") + "," + expiry);
    }

    /** Thumbnails (…THM-key) and content (VIDEO-…, CHANNEL-…, TUNER-…) on the thumbnail port. */
    private static byte[] media(Exchange ex) throws IOException {
        String key = contentKey(ex.path);
        if (!key.matches("(VIDEO|CHANNEL|TUNER)(THM)?-.+")) {
            return null;
        } else if (key.contains("THM-")) {
            ex.headers.put("Content-Type", "image/jpeg");
            return thumbnail(key);
        }
        String range = ex.requestHeaders.get("timeseekrange.dlna.org");
        Matcher m = Pattern.compile("npt=(\\d+)").matcher(range == null ? "" : range);
        int from = m.find() ? Math.min(Integer.parseInt(m.group(1)), CONTENT_SECONDS) : 0;
        ex.headers.put("Content-Type", "video/mpeg");
        ex.headers.put("availableSeekRange.dlna.org", "1 npt=0.000-" + CONTENT_SECONDS + ".000");
        return transportStream(key, from);
    }

    private static byte[] chapters(Exchange ex) {
        if (!contentKey(ex.path).matches("(CHAPLIST|CHANNELCHAPLIST)-.+")) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><result><state>0</state><chapterList>");
        for (int s = 0; s < CONTENT_SECONDS; s += CHAPTER_SECONDS) {
            xml.append("<item><timeCode>").append(relTime(s * 1000L)).append(".000</timeCode></item>");
        }
        return text(ex, "text/xml", xml.append("</chapterList></result>").toString());
    }

    /**
     * Resume points (control path, ?content=URL; GET reads, POST with "H:MM:SS" writes) and the
     * locale the phone reports (/control/locale; POST writes, GET reads).
     */
    private static synchronized byte[] control(Exchange ex) throws IOException {
        boolean post = "POST".equals(ex.method);
        if (ex.path.equals("/control/locale")) {
            if (post) {
                locale = ex.body.trim();
            }
            return text(ex, "text/plain", locale);
        }
        String content = form(ex.query).get("content");
        if (!ex.path.equals(value("X_MOJ_CONTROL_PATH")) || content == null) {
            return null;
        }
        if (post) {
            resumePoints.put(contentKey(content), ex.body.trim());
        }
        return text(ex, "text/plain", resumePoints.get(contentKey(content)));
    }

    /** DTCP port: a registration request "RA <key>" is answered "OK" for a key of ten hex digits. */
    private static void dtcp(String portTag) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(value(portTag)), 8, InetAddress.getLoopbackAddress());
        servers.add(server);
        daemon("recorder-dtcp", () -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    for (String line; (line = in.readLine()) != null; ) {
                        out.println(line.matches("RA [0-9a-fA-F]{10}") ? "OK" : "NG");
                    }
                } catch (IOException e) {
                    // connection closed by the phone, or server stopped
                }
            }
        });
    }

    /** The last path segment of a content URL: the recorder's key for that content. */
    static String contentKey(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---- generated media

    /** A small JPEG whose colour follows the content key. */
    static byte[] thumbnail(String key) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = key.hashCode() & 0xffffff;
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x < 8 ? 0xffffff : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * An MPEG-TS stream of the content from second 'from' to its end: PAT, PMT (one MPEG-2 audio
     * stream on PID 0x100), then one PES packet per second stamped with its PTS, holding four MP3
     * frames (16 kHz, 8 kbit/s, 36 bytes; their body follows the content key), so that a player
     * can read the stream's format.
     */
    static byte[] transportStream(String key, int from) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[3];
        section(out, 0x0000, cc, 0, new byte[] {0x00, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00, 0x00, 0x01, (byte) 0xf0, 0x00});
        section(out, 0x1000, cc, 1, new byte[] {0x02, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00, (byte) 0xe1, 0x00,
                (byte) 0xf0, 0x00, 0x04, (byte) 0xe1, 0x00, (byte) 0xf0, 0x00});
        byte fill = (byte) key.hashCode();
        for (int s = from; s < CONTENT_SECONDS; s++) {
            long pts = s * 90000L;
            byte[] p = new byte[184];
            for (int f = 0; f < 4; f++) {
                java.util.Arrays.fill(p, 14 + 36 * f, 50 + 36 * f, fill);
                System.arraycopy(new byte[] {(byte) 0xff, (byte) 0xf3, 0x18, (byte) 0xc0}, 0, p, 14 + 36 * f, 4);
            }
            byte[] pes = {0x00, 0x00, 0x01, (byte) 0xc0, 0x00, 0x00, (byte) 0x80, (byte) 0x80, 0x05,
                    (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xfe),
                    (byte) (pts >> 7), (byte) (0x01 | (pts << 1) & 0xfe)};
            System.arraycopy(pes, 0, p, 0, pes.length);
            packet(out, 0x100, cc, 2, true, p);
        }
        return out.toByteArray();
    }

    /** A PSI section (table id first, length and CRC added) in one packet. */
    private static void section(ByteArrayOutputStream out, int pid, int[] cc, int i, byte[] table) {
        byte[] p = new byte[184];
        java.util.Arrays.fill(p, (byte) 0xff);
        int len = table.length + 2 + 4; // table id + 2 length bytes + rest + CRC
        p[0] = 0; // pointer field
        p[1] = table[0];
        p[2] = (byte) (0xb0 | (len - 3) >> 8);
        p[3] = (byte) (len - 3);
        System.arraycopy(table, 1, p, 4, table.length - 1);
        int crc = 0xffffffff;
        for (int k = 1; k < len - 3; k++) {
            crc ^= (p[k] & 0xff) << 24;
            for (int b = 0; b < 8; b++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        for (int k = 0; k < 4; k++) {
            p[len - 3 + k] = (byte) (crc >>> (24 - 8 * k));
        }
        packet(out, pid, cc, i, true, p);
    }

    private static void packet(ByteArrayOutputStream out, int pid, int[] cc, int i, boolean start, byte[] payload) {
        out.write(0x47);
        out.write((start ? 0x40 : 0) | pid >> 8);
        out.write(pid & 0xff);
        out.write(0x10 | cc[i]++ & 0x0f);
        out.write(payload, 0, 184);
    }
}
