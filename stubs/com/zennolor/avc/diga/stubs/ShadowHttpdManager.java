/*
 * Stand-in for the native local web server (library tvrhttpd) behind jni/HttpdManager: serves a
 * root folder over HTTP on 127.0.0.1 and writes, removes and deletes files in it. Absolute roots
 * and paths outside the app's data folder (the app hands "/httpd") are placed under the app's
 * files folder.
 */
package com.zennolor.avc.diga.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zennolor.avc.diga.main.jni.HttpdManager", isInAndroidSdk = false)
public class ShadowHttpdManager {
    private static HttpServer server;
    private static final Map<Integer, OutputStream> files = new ConcurrentHashMap<>();
    private static final AtomicInteger nextFd = new AtomicInteger(3);

    /** Where a path the app names lives on this machine. */
    static File map(String path) {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        return path.startsWith(filesDir.getParent()) ? new File(path) : new File(filesDir, path);
    }

    /** First port from 'from' on that a local server can bind. */
    static int freePort(int from) {
        for (int port = from; port < 65536; port++) {
            try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException e) {
                // taken, try the next one
            }
        }
        return -1;
    }

    /** An HTTP server on 127.0.0.1:port that serves the files under root (mapped per request). */
    static HttpServer serve(String root, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            File f = new File(map(root), path);
            byte[] body = path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
            String name = f.getName();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".js") ? "application/javascript"
                    : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".html") ? "text/html"
                    : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".ts") ? "video/mp2t"
                    : "application/octet-stream");
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0 && !"HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "httpd-stub");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    @Implementation
    protected static int native_get_emptytcpport(int defaultPort) {
        return freePort(defaultPort);
    }

    @Implementation
    protected static synchronized boolean native_start_httpd(String rootDir, int listeningPort) {
        native_stop_httpd();
        try {
            map(rootDir).mkdirs();
            server = serve(rootDir, listeningPort);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Implementation
    protected static synchronized void native_stop_httpd() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Opens for writing ("w+"), creating the folders above the file; -1 on failure. */
    @Implementation
    protected static int native_httpd_open_file(String file, String mode) {
        try {
            File f = map(file);
            f.getParentFile().mkdirs();
            int fd = nextFd.getAndIncrement();
            files.put(fd, new FileOutputStream(f, mode.startsWith("a")));
            return fd;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int native_httpd_write_file(int fd, byte[] data, int size) {
        OutputStream out = files.get(fd);
        try {
            if (out == null) {
                return -1;
            }
            out.write(data, 0, size);
            return size;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static void native_httpd_close_file(int fd) {
        OutputStream out = files.remove(fd);
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // nothing left to do
        }
    }

    @Implementation
    protected static void native_httpd_remove_file(String path) {
        map(path).delete();
    }

    @Implementation
    protected static void native_httpd_remove_dir(String path) {
        delete(map(path));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
