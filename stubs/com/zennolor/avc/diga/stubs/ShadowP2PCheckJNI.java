/*
 * Stand-in for the native connection (NAT) check, library p2pchk, behind p2pchk/jni/P2PCheckJNI.
 * It starts two UDP check servers at the two server addresses it is given (ephemeral ports) and
 * measures, with UDP exchanges from this machine: the send port rule (same mapped port for both
 * servers?), the port reuse delta (how a second socket's mapped port follows), the receive port
 * filter (does a reply from a port never contacted arrive?) and irca (does a packet sent to our
 * own mapped address come back in, i.e. hairpinning?). Types: 0 open/kept/arrives, 1 sequential or
 * restricted, 2 other; negative = not measured (no answer, or cancelled). The result binary has
 * the layout of p2pchk/msg/Results.
 */
package com.zennolor.avc.diga.stubs;

import com.zennolor.avc.diga.main.p2pchk.msg.P2PCheckResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zennolor.avc.diga.main.p2pchk.jni.P2PCheckJNI", isInAndroidSdk = false)
public class ShadowP2PCheckJNI {
    private static volatile String[] deviceInfo;
    private static volatile boolean cancelled;
    private static final List<DatagramSocket> sockets = new CopyOnWriteArrayList<>();

    @Implementation
    protected static int native_p2pchk_set_device_info(String network, String carrier, String deviceId, String model,
            String reserved1, String reserved2, String reserved3) {
        deviceInfo = new String[] {carrier, deviceId, model, network};
        return 0;
    }

    @Implementation
    protected static int native_p2pchk_cancel() {
        cancelled = true;
        for (DatagramSocket s : sockets) {
            s.close();
        }
        return 0;
    }

    private static DatagramSocket socket(String address) throws IOException {
        DatagramSocket s = new DatagramSocket(address == null ? null : new InetSocketAddress(address, 0));
        s.setSoTimeout(500);
        sockets.add(s);
        return s;
    }

    /** A check server: answers "WHO" with the sender's address as seen, and "OTHER" the same from a new port. */
    private static void server(DatagramSocket s) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[64];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    byte[] seen = (p.getAddress().getHostAddress() + ":" + p.getPort()).getBytes(StandardCharsets.US_ASCII);
                    boolean other = new String(buf, 0, p.getLength(), StandardCharsets.US_ASCII).equals("OTHER");
                    DatagramSocket from = other ? socket(s.getLocalAddress().getHostAddress()) : s;
                    from.send(new DatagramPacket(seen, seen.length, p.getSocketAddress()));
                } catch (IOException e) {
                    // timeout, or closed at the end of the check
                }
            }
        }, "p2pchk-server");
        t.setDaemon(true);
        t.start();
    }

    /** Sends the request and returns the address the answer names, or null without an answer. */
    private static InetSocketAddress ask(DatagramSocket client, SocketAddress to, String request) {
        if (cancelled) {
            return null;
        }
        try {
            byte[] b = request.getBytes(StandardCharsets.US_ASCII);
            client.send(new DatagramPacket(b, b.length, to));
            byte[] buf = new byte[64];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            client.receive(p);
            String[] seen = new String(buf, 0, p.getLength(), StandardCharsets.US_ASCII).split(":");
            return new InetSocketAddress(seen[0], Integer.parseInt(seen[1]));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected static int native_p2pchk_execute(String server1Addr, String server2Addr, int[] primaryPorts, int[] extendedPorts,
            int[] fallbackPorts, int routerMode, byte[] clientId, P2PCheckResult result) {
        String[] info = deviceInfo;
        cancelled = false;
        int[] types = {-1, -1, -1, -1};
        String ip = "";
        String fqdn = "";
        boolean local = false;
        try {
            DatagramSocket a = socket(server1Addr);
            DatagramSocket b = socket(server2Addr);
            server(a);
            server(b);
            DatagramSocket c1 = socket(null);
            DatagramSocket c2 = socket(null);
            InetSocketAddress m1 = ask(c1, a.getLocalSocketAddress(), "WHO");
            InetSocketAddress m1b = ask(c1, b.getLocalSocketAddress(), "WHO");
            if (m1 != null && m1b != null) {
                types[0] = m1.getPort() == m1b.getPort() ? 0 : Math.abs(m1.getPort() - m1b.getPort()) <= 2 ? 1 : 2;
            }
            InetSocketAddress m2 = ask(c2, a.getLocalSocketAddress(), "WHO");
            if (m1 != null && m2 != null) {
                types[1] = m1.getPort() == c1.getLocalPort() && m2.getPort() == c2.getLocalPort() ? 0
                        : m2.getPort() - m1.getPort() == c2.getLocalPort() - c1.getLocalPort() ? 1 : 2;
            }
            if (m1 != null && !cancelled) {
                InetSocketAddress other = ask(c1, b.getLocalSocketAddress(), "OTHER");
                types[2] = other != null ? 0 : cancelled ? -1 : 2;
            }
            if (m1 != null && !cancelled) {
                byte[] hello = "HAIRPIN".getBytes(StandardCharsets.US_ASCII);
                c2.send(new DatagramPacket(hello, hello.length, m1));
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                try {
                    c1.receive(p);
                    types[3] = 0;
                } catch (IOException e) {
                    types[3] = cancelled ? -1 : 1;
                }
            }
            if (m1 != null) {
                ip = m1.getAddress().getHostAddress();
                fqdn = m1.getAddress().getCanonicalHostName();
                local = NetworkInterface.getByInetAddress(m1.getAddress()) != null;
            }
        } catch (IOException | RuntimeException e) {
            if (!cancelled) {
                return -1; // the check cannot run here (e.g. a server address that is not this machine's)
            }
        } finally {
            for (DatagramSocket s : sockets) {
                s.close();
            }
            sockets.clear();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0x50325043);
            String[] strings = {ip, "XX", fqdn, info == null ? "" : info[0], info == null ? "" : info[1],
                    info == null ? "" : info[2], info == null ? "" : info[3]};
            for (String s : strings) {
                byte[] utf8 = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
                out.writeShort(utf8.length);
                out.write(utf8);
            }
            for (int type : types) {
                out.writeInt(type);
            }
            setField(result, "mBinary", bytes.toByteArray());
            // Routers between this terminal and the servers: none when our own address is what they saw.
            setField(result, "mRouterNum", ip.isEmpty() || local ? 0 : 1);
        } catch (IOException e) {
            return -1;
        }
        return cancelled ? 1 : 0;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
