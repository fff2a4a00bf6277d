/*
 * Helpers for Robolectric tests: they drive the main looper until a condition holds, grant runtime
 * permissions to the shadow application, empty FileProvider's static root cache, and serve
 * in-memory bodies over HTTP on the loopback interface. waitFor is a polling loop that idles the
 * main looper before each check, so work posted to the main thread runs on the test thread. Server
 * is AutoCloseable: a test fills bodies through put or the files map, builds addresses with url,
 * and stops it with close, for example in try-with-resources.
 */
package com.bramerel.frame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** The tests' one helper: main-looper waits, permissions, FileProvider's roots and a local HTTP server of files. */
public class TestSupport {

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that becomes true on
        // the last pass still returns. A condition still false after 10000 ms ends in fail, which
        // throws AssertionError.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs every task already posted to the main looper, so callbacks that
            // background threads posted there have run before the condition is read.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // A short sleep gives background threads time to progress between passes instead of
            // spinning.
            Thread.sleep(10);
        }
    }

    /** FileProvider caches its roots statically; each test has new folders. */
    public static void forgetProviderRoots() throws Exception {
        // The private static field is reached by reflection; getDeclaredField throws
        // NoSuchFieldException if the FileProvider class has no such field.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /**
     * Permissions are granted on the Robolectric shadow of the application, so permission checks
     * made through that context see them as granted.
     */
    public static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** An HTTP server on 127.0.0.1 (port 0) serving the bodies put into files by path. */
    public static class Server implements AutoCloseable {
        /**
         * Keys are request paths without the query. The map is concurrent because the handler
         * reads it on the server's thread while the test writes it.
         */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system choose a free port, which url reads back; a backlog of 0
            // leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                // A length of -1 declares that no body follows, as for a 404. A body put as "" has
                // length 0, which HttpServer treats as a chunked response of unknown length;
                // nothing is written and the close ends it.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                // Closing the exchange finishes the response even for a 404, where no body stream
                // was opened.
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public Server put(String path, String body) {
            // getBytes uses the platform default charset; returning this lets calls chain.
            files.put(path, body.getBytes());
            return this;
        }

        @Override
        public void close() {
            // A delay of 0 stops the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }
}
