/*
 * Base for the app tests. Before each test it grants the permissions the app asks for and starts a
 * fresh stub server on the JVM's proxy port, and after each test it closes that server. Helpers
 * log a customer in by writing the preferences a login leaves, poll the main looper until a
 * condition holds, and post JSON to the server, either the way the app does or straight to its
 * admin paths.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.lanrivel.evoapp.Util.Shared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs each test against a fresh replacement server, reached as the app reaches its back end:
 * through the JVM's proxy settings (surefire sets them to this port).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The demo customer's id and mobile number, which the stub server's data and the other tests
     * expect.
     */
    protected static final String DEMO_ID = "1";
    protected static final String DEMO_MOBILE = "9876543210";
    /**
     * Read once when the class loads; the test run must define http.proxyPort, or unboxing the
     * null fails.
     */
    protected static final int PORT = Integer.getInteger("http.proxyPort");
    /**
     * Replaced per test, and tests may swap it mid-test to simulate an outage; stopServer closes
     * whichever one is current.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // the user has granted what the app asks for at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh server means each test starts from the server's initial data.
        server = new StubServer(PORT);
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a successful login leaves behind. */
    protected static void logIn(String customerId) {
        // Writes the id, a token of "token-" plus the id, a LOGIN_STATUS of "200", and the mobile
        // number with +91, all under the "mysharedLog" keys that screens such as BookingBotton
        // read.
        context().getSharedPreferences("mysharedLog", Context.MODE_PRIVATE).edit()
                .putString("ID", customerId).putString("TOKEN", "token-" + customerId)
                .putString("LOGIN_STATUS", "200").putString("MOBILE_NO", "+91" + DEMO_MOBILE).commit();
        // The separate flag in Shared's own preferences file is set too.
        new Shared(context()).writeLoginStatus(true);
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs every task queued on the main looper, which includes response callbacks that
            // network threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that turns true late
            // but in time still passes.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // Short pause so answers from other threads can arrive between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text must have been
     * replaced by a newer one or the wait passes at once.
     */
    protected static void waitForToast(String text) {
        waitUntil("toast '" + text + "'", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back-office staff's side of the replacement server. */
    protected String admin(String path, String json) throws Exception {
        // Admin paths are reached on loopback directly, bypassing the proxy.
        return post(new URL("http://127.0.0.1:" + PORT + "/admin/" + path), json, Proxy.NO_PROXY);
    }

    /** Reads the server's state the way the app does, through the proxy. */
    protected String api(String name, String json) throws Exception {
        // Uses the app's own https URL with the default proxy settings, so the request reaches the
        // stub server through the same route the app's requests take.
        return post(new URL("https://api.example/masterpanel/api/api/" + name), json, null);
    }

    private static String post(URL url, String json, Proxy proxy) throws Exception {
        // A null proxy means the system proxy settings apply.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is sent as UTF-8 and the stream is closed before the answer is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an HTTP error status, so a server error fails the test
        // rather than returning a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }
}
