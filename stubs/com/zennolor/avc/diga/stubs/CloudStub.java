/*
 * Stand-in for the maker's cloud, which this machine cannot reach: the portal's pmc/ JSON calls
 * (device id, sign-in, P2P passes, unregister, logout, transfer) and its start page, the RV
 * service's dc/api XML calls (rvlogin, rvauth, infodest, infopass, natcheck, pairingrefer), the
 * play-log upload (rvlogup.do) and the P2P check server (health check on probe1 port 10180, log
 * upload). It listens on loopback only: HTTPS on 127.0.0.1:443 for every https host (names from
 * stubs/hosts, key from target/stub.p12) and HTTP on 127.0.0.1:10180. Accounts come from
 * stubs/cloud/accounts.json (or -Dcloudstub.accounts=FILE); everything else is state built from
 * what the requests carry. Written from the app's callers (control/), not from the maker's code.
 */
package com.zennolor.avc.diga.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public final class CloudStub {
    public static final int HTTPS_PORT = 443;
    public static final int HEALTH_PORT = 10180;
    private static final String PORTAL = "https://www.portal.example/";
    private static final String SECRET_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Settings: answer every sign-in with FFFF9997 (service stopped); refuse DTCP keys (infodest NG);
     * the P2P check server is down (the health check answers 503).
     */
    public static volatile boolean maintenance;
    public static volatile boolean refuseDtcp;
    public static volatile boolean healthCheckDown;

    /** An account: its registered recorders, machine id -> {cname, pairing_limit}. */
    static final class Account {
        String id, password, customerId;
        boolean member;
        final Map<String, String[]> machines = new LinkedHashMap<>();
    }

    /** An installation of the app, known by the uuid it sent to pmc/deviceid. */
    static final class Device {
        String uuid, id, secret, appname, token, dtcpKey, dtcpPrivateKey, natResult;
        Account account;
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Device> devices = new HashMap<>(); // by uuid
    private static final Map<String, Device> sessions = new HashMap<>(); // by token
    private static final Map<String, String> tickets = new HashMap<>(); // machine id -> P2P pass
    private static final List<String> playlogs = new ArrayList<>();
    private static final Map<String, byte[]> logFiles = new LinkedHashMap<>();
    private static HttpsServer https;
    private static HttpServer http;

    private CloudStub() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        loadAccounts(System.getProperty("cloudstub.accounts", "stubs/cloud/accounts.json"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", CloudStub::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HEALTH_PORT), 0);
        http.createContext("/", CloudStub::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
    }

    /** Stops both servers and forgets all state (the next start reads the accounts again). */
    public static synchronized void stop() {
        if (https == null) {
            return;
        }
        https.stop(0);
        http.stop(0);
        https = null;
        http = null;
        accounts.clear();
        devices.clear();
        sessions.clear();
        tickets.clear();
        playlogs.clear();
        logFiles.clear();
        maintenance = false;
        refuseDtcp = false;
        healthCheckDown = false;
    }

    /** The play logs received (the playlog XML of each rvlogup.do), oldest first. */
    public static synchronized List<String> playlogs() {
        return new ArrayList<>(playlogs);
    }

    /** The machine ids registered to the account, in order (empty for no such account). */
    public static synchronized List<String> accountMachines(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.machines.keySet());
    }

    /** The P2P check logs received (file name -> content). */
    public static synchronized Map<String, byte[]> logFiles() {
        return new LinkedHashMap<>(logFiles);
    }

    /**
     * For the recorder's regist_access_device_info.cgi: the recorder asks the cloud to register it
     * to the account whose session token (cONETIMEKEY) the app sent; hash (cHASH, may be null) is
     * the SHA-1 hex of the P2P pass that pmc/infopass handed out for this machine. Returns the
     * pairing limit (yyyyMMdd) or null when refused.
     */
    public static synchronized String registerAccess(String machineId, String cname, String oneTimeKey, String hash) {
        Device d = oneTimeKey == null ? null : sessions.get(oneTimeKey);
        if (d == null || machineId == null || (hash != null && !hash.equals(sha1(tickets.get(machineId))))) {
            return null;
        }
        String[] m = d.account.machines.get(machineId);
        if (m == null) {
            m = new String[] { cname != null ? cname : machineId, inOneYear() };
            d.account.machines.put(machineId, m);
        }
        return m[1];
    }

    private static void loadAccounts(String file) throws Exception {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                .getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.id = o.getString("id");
            a.password = o.getString("password");
            a.customerId = o.getString("customer_id");
            a.member = o.optBoolean("member", true);
            JSONArray ms = o.optJSONArray("devices");
            for (int j = 0; ms != null && j < ms.length(); j++) {
                JSONObject m = ms.getJSONObject(j);
                a.machines.put(m.getString("machine_id"),
                        new String[] { m.optString("cname", m.getString("machine_id")), m.optString("pairing_limit", inOneYear()) });
            }
            accounts.put(a.id, a);
        }
    }

    // ---- HTTP plumbing

    private static final class Reply {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (CloudStub.class) {
                r = route(ex, body);
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain", String.valueOf(e));
        }
        try {
            byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
            ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        boolean secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
        if (!secure) {
            return path.equals("/p2pchk/servlet/healthcheck") && host.equals("probe1.service.example")
                    ? healthCheckDown ? new Reply(503, "text/plain", "Service unavailable")
                    : new Reply(200, "text/plain", "Health check OK") : notFound();
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (host.equals("www.portal.example") && path.equals("/pmc/start")) {
            return startPage(query(ex.getRequestURI().getRawQuery()));
        }
        if (host.equals("www.portal.example") && path.startsWith("/pmc/")) {
            return pmc(path.substring(5), ex, new JSONObject(text.isEmpty() ? "{}" : text));
        }
        if (host.equals("guide.service.example") && path.startsWith("/dc/api/2014-06-09/") && path.endsWith(".do")) {
            Map<String, String> form = query(text);
            form.putAll(query(ex.getRequestURI().getRawQuery()));
            return dcApi(path.substring(19, path.length() - 3), device(ex), form);
        }
        if (host.matches("app[12]\\.upload\\.example") && path.equals("/api/2015-04-24/rvlogup.do")) {
            return playlog(query(text));
        }
        if (host.equals("probe1.service.example") && path.equals("/p2pchk/servlet/log/upload")) {
            return logUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found");
    }

    /** The app installation whose secret the Basic header carries (base64 of the bare secret), or null. */
    private static Device device(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String secret;
        try {
            secret = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (Device d : devices.values()) {
            if (d.secret.equals(secret)) {
                return d;
            }
        }
        return null;
    }

    private static Map<String, String> query(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    // ---- portal (pmc/): JSON

    private static Reply pmc(String call, HttpExchange ex, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        if (call.equals("deviceid")) {
            return json(deviceId(req));
        }
        Device d = device(ex);
        if (d == null) {
            return new Reply(401, "text/plain", "unauthorized");
        }
        if (call.equals("login")) {
            return json(login(d, req.optString("username"), req.optString("password"), req.optString("appname")));
        }
        Device s = sessions.get(req.optString("token"));
        int error = s == d ? 0 : 1; // 1: no session of this device behind the token
        switch (call) {
            case "infopass": {
                JSONArray ids = req.optJSONArray("machine_idlist");
                JSONArray passes = new JSONArray();
                for (int i = 0; error == 0 && ids != null && i < ids.length(); i++) {
                    passes.put(ticket(ids.getString(i)));
                }
                res.put("machine_passlist", passes.length() > 0 ? passes : new JSONArray().put(JSONObject.NULL));
                break;
            }
            case "deviceunregister":
                if (error == 0 && d.account.machines.remove(req.optString("machine_id")) == null) {
                    error = 2; // not registered to this account
                }
                break;
            case "logout_delinfo":
                if (error == 0) {
                    sessions.remove(d.token);
                    d.token = null;
                    d.account = null;
                }
                break;
            case "ma2pmc_transfer": {
                JSONArray ids = req.optJSONArray("machine_idlist");
                for (int i = 0; error == 0 && ids != null && i < ids.length(); i++) {
                    if (!d.account.machines.containsKey(ids.getString(i))) {
                        d.account.machines.put(ids.getString(i), new String[] { ids.getString(i), inOneYear() });
                    }
                }
                res.put("error", String.valueOf(error));
                return json(res);
            }
            default:
                return notFound();
        }
        return json(res.put("error", error));
    }

    private static JSONObject deviceId(JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("error_code", "").put("device_id", "").put("enc_device_id", "");
        String uuid = req.optString("uuid");
        if (uuid.isEmpty()) {
            return res.put("status", "NG").put("error_code", "E0000001");
        }
        Device d = devices.get(uuid);
        if (d == null) {
            d = new Device();
            d.uuid = uuid;
            d.id = String.format("%016X", random.nextLong());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 281; i++) {
                sb.append(SECRET_CHARS.charAt(random.nextInt(SECRET_CHARS.length())));
            }
            d.secret = sb.toString();
            devices.put(uuid, d);
        }
        return res.put("status", "OK").put("device_id", d.id).put("enc_device_id", encrypt(d.secret));
    }

    /** The secret as DeviceIdStore.decryptDeviceId reads it: AES/CBC/NoPadding, zero key, IV 16 x 0x55, padded to 288. */
    private static String encrypt(String secret) throws Exception {
        StringBuilder padded = new StringBuilder(secret);
        while (padded.length() % 16 != 0) {
            padded.append(' ');
        }
        byte[] iv = new byte[16];
        java.util.Arrays.fill(iv, (byte) 0x55);
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(c.doFinal(padded.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    /** Signs the installation in; the reply has status, error_code, token, url, agree (the customer id). */
    private static JSONObject login(Device d, String username, String password, String appname) throws Exception {
        JSONObject res = new JSONObject().put("error_code", "").put("token", "").put("url", "").put("agree", "");
        Account a = accounts.get(username);
        String error = maintenance ? "FFFF9997" : a == null || !a.password.equals(password) ? "F3020001"
                : !a.member ? "F3020007" : null;
        if (error != null) {
            return res.put("status", "NG").put("error_code", error);
        }
        sessions.remove(d.token);
        byte[] t = new byte[16];
        random.nextBytes(t);
        d.token = hex(t);
        d.account = a;
        d.appname = appname;
        sessions.put(d.token, d);
        return res.put("status", "OK").put("token", d.token).put("url", PORTAL + "pmc/start?cid=" + a.customerId)
                .put("agree", a.customerId);
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json", o.toString());
    }

    private static String ticket(String machineId) {
        String t = tickets.get(machineId);
        if (t == null) {
            byte[] b = new byte[12];
            random.nextBytes(b);
            t = hex(b);
            tickets.put(machineId, t);
        }
        return t;
    }

    /** The page the app opens with "&id=sha1(machine id)" appended; it loads the script the app names. */
    private static Reply startPage(Map<String, String> q) {
        Account a = null;
        for (Account x : accounts.values()) {
            if (x.customerId.equals(q.get("cid"))) {
                a = x;
            }
        }
        if (a == null) {
            return notFound();
        }
        String recorder = "none";
        for (Map.Entry<String, String[]> m : a.machines.entrySet()) {
            if (sha1(m.getKey()).equals(q.get("id"))) {
                recorder = m.getValue()[0];
            }
        }
        return new Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Portal</title>"
                + "<script>function mojIfOnGetScriptUrl(url){var s=document.createElement('script');s.src=url;"
                + "document.head.appendChild(s);}</script></head><body><h1>" + esc(a.id) + "</h1><p>Recorder: "
                + esc(recorder) + "</p></body></html>");
    }

    // ---- RV service (dc/api/2014-06-09/*.do): XML

    private static Reply dcApi(String call, Device d, Map<String, String> form) throws Exception {
        if (d == null) {
            return new Reply(401, "text/plain", "unauthorized");
        }
        if (!"remoview2014".equals(form.get("devicetype"))) {
            return xml("NG", "E0100003", "unknown device type", "");
        }
        boolean idOk = d.id.equals(form.get("deviceid"));
        switch (call) {
            case "rvlogin": {
                JSONObject r = login(d, form.get("username"), form.get("password"), form.get("appname"));
                if (!r.getString("status").equals("OK")) {
                    return xml("NG", r.getString("error_code"), "sign-in refused", "");
                }
                return xml("OK", "", "", tag("token", d.token) + tag("url", r.getString("url"))
                        + tag("customer_id", d.account.customerId) + machines(d.account));
            }
            case "infodest":
                if (!idOk || refuseDtcp) {
                    return xml("NG", "E0100004", "no DTCP key for this device", "");
                }
                if (d.dtcpKey == null) {
                    byte[] k = new byte[5];
                    byte[] p = new byte[20];
                    random.nextBytes(k);
                    random.nextBytes(p);
                    d.dtcpKey = hex(k).toUpperCase();
                    d.dtcpPrivateKey = Base64.getEncoder().encodeToString(p);
                }
                return xml("OK", "", "", tag("dtcp_key", d.dtcpKey) + tag("dtcp_private_key", d.dtcpPrivateKey));
            case "natcheck": {
                String r = form.get("msisdn");
                if (!idOk || r == null || !r.matches("\\d{4}")) {
                    return xml("NG", "E0100003", "bad check result", "");
                }
                d.natResult = r;
                String page = "<html><head><meta charset=\"utf-8\"></head><body><h1>Network check " + r + "</h1><ul>"
                        + "<li>Send port rule: " + r.charAt(0) + "</li><li>Port reuse delta: " + r.charAt(1)
                        + "</li><li>Receive port filter: " + r.charAt(2) + "</li><li>Routers: " + r.charAt(3)
                        + "</li></ul></body></html>";
                return xml("OK", "", "", tag("message", URLEncoder.encode(page, "UTF-8")));
            }
            default:
                break;
        }
        if (d.account == null && !call.equals("rvauth")) {
            return xml("NG", "E0100001", "not signed in", "");
        }
        switch (call) {
            case "rvauth":
                if (!idOk) {
                    return xml("NG", "E0100003", "unknown device id", "");
                }
                if (d.account == null) { // the installation alone, used without an account
                    return xml("OK", "", "", tag("url", PORTAL + "pmc/start?did=" + d.id) + tag("modelname", d.appname));
                }
                return xml("OK", "", "", tag("url", PORTAL + "pmc/start?cid=" + d.account.customerId)
                        + tag("modelname", d.appname) + tag("customer_id", d.account.customerId) + machines(d.account));
            case "pairingrefer":
                return xml("OK", "", "", machines(d.account));
            case "infopass": {
                String id = form.get("machine_id");
                if (id == null || !d.account.machines.containsKey(id)) {
                    return xml("NG", "E0100002", "recorder not registered", "");
                }
                return xml("OK", "", "", tag("user_id", ticket(id)));
            }
            default:
                return notFound();
        }
    }

    private static String machines(Account a) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> m : a.machines.entrySet()) {
            sb.append("<machine>").append(tag("cname", m.getValue()[0])).append(tag("machine_id", m.getKey()))
                    .append(tag("pairing_limit", m.getValue()[1])).append("</machine>");
        }
        return sb.toString();
    }

    private static Reply xml(String status, String code, String msg, String rest) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + tag("status", status)
                + tag("error_code", code) + tag("error_msg", msg) + rest + "</response>");
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    // ---- play log and P2P check log

    /** rvlogup.do: stores the playlog document when it is well formed and its action count matches. */
    private static Reply playlog(Map<String, String> form) {
        boolean known = false;
        for (Device d : devices.values()) {
            known |= d.id.equals(form.get("deviceid"));
        }
        if (!known || !"remoview2014".equals(form.get("devicetype")) || form.get("playlog") == null) {
            return xml("NG", "E0200001", "unknown device", "");
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(form.get("playlog").getBytes(StandardCharsets.UTF_8)));
            int count = Integer.parseInt(doc.getElementsByTagName("actioncnt").item(0).getTextContent());
            if (!doc.getDocumentElement().getNodeName().equals("request")
                    || doc.getElementsByTagName("actionlogs").getLength() != count
                    || doc.getElementsByTagName("servicecode").getLength() != 1) {
                throw new IllegalArgumentException("playlog");
            }
        } catch (Exception e) {
            return xml("NG", "E0200002", "bad playlog", "");
        }
        playlogs.add(form.get("playlog"));
        return xml("OK", "", "", "");
    }

    /** log/upload: keeps the multipart part named "file" under its file name. */
    private static Reply logUpload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return new Reply(400, "text/plain", "no boundary");
        }
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + contentType.substring(b + 9).trim();
        for (String part : latin.split(java.util.regex.Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(part);
            if (head > 0 && m.find() && m.start() < head) {
                String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                logFiles.put(m.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                return new Reply(200, "text/plain", "OK");
            }
        }
        return new Reply(400, "text/plain", "no file part");
    }

    // ---- helpers

    private static String inOneYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha1(String s) {
        try {
            return s == null ? "" : hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
