/*
 * Tests NetUtils against a config-server stub that is started fresh before each test and stopped
 * after it. They check what init stores in the prefs, how the recommendation launch records its
 * login code, and which TLS versions TlsSocketFactory enables. They also check that postRequest
 * calls back only on a 200 reply. The last test runs its own local HttpServer, and the TLS test
 * swaps the JVM-wide default socket factory and puts it back afterwards.
 */
package com.galtenor.kxqp.net;

import static com.galtenor.kxqp.Device.*;
import static org.junit.Assert.*;

import com.galtenor.kxqp.ui.HelloActivity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServerStub;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The requests to the config server, run against its stand-in, and plain HTTP posts. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * This holds the per-test settings file given to the restarted stub.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigServerStub server;

    @Before
    public void startServer() throws Exception {
        server = ConfigServerStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String downloadMode() {
        // This is the prefs file and key that init writes the download mode to. It reads null when
        // nothing is stored.
        return prefs("activity_icon_sp_file").getString("wa_download_mode_string", null);
    }

    @Test
    public void initStoresTheDownloadModeOfThisPackage() throws Exception {
        NetUtils.init(app());
        // init finishes in the background, so the test polls the prefs until the stub's default
        // answer for this package shows up.
        assertTrue(waitFor(() -> "2".equals(downloadMode())));
    }

    @Test
    public void anUnknownPackageLeavesTheDownloadModeAsItWas() throws Exception {
        // The default stub is stopped first, then restarted with a settings file that has an entry
        // only for some other package, in the form "package = a,b".
        server.stop();
        File settings = tmp.newFile("settings.properties");
        Files.write(settings.toPath(), "org.other.app = 7,1\n".getBytes(StandardCharsets.UTF_8));
        server = ConfigServerStub.start(settings);
        // A value is stored beforehand so the test can see whether init overwrites it.
        prefs("activity_icon_sp_file").edit().putString("wa_download_mode_string", "5").commit();
        NetUtils.init(app());
        // The expected outcome is that nothing changes, so there is no condition to wait for. init
        // gets a fixed 1.5 s before the check.
        Thread.sleep(1500);
        assertEquals("5", downloadMode());
    }

    @Test
    public void recommendationScreenStoresTheOneKeyLoginCode() throws Exception {
        // Static fields reset, permissions granted, and the nav flag marks the guide as already
        // seen before the launch.
        freshProcess();
        ready();
        prefs("hello").edit().putBoolean("nav", true).commit();
        Robolectric.buildActivity(HelloActivity.class).setup();
        assertTrue(waitFor(() -> "1".equals(prefs("hello").getString("showOneKeyLogin", null))));
        // The test ends only after the app-cache build flag clears, so the build does not run into
        // the next test.
        assertTrue(waitFor(() -> !HelloActivity.isBuildingAppCache));
    }

    /**
     * Robolectric's own TLS provider (Conscrypt) drops TLSv1 and 1.1 whatever is asked, so this
     * test runs without it and the factory wraps the JDK's, as it wraps the platform's on a device.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void tlsSocketFactoryEnablesTls10To12() throws Exception {
        // The default factory is JVM-wide static state. It is saved here and put back in finally.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext jdk = SSLContext.getInstance("TLS");
        // Three nulls pick the default key managers, trust managers and random source.
        jdk.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(jdk.getSocketFactory());
        try (SSLSocket socket = (SSLSocket) new TlsSocketFactory().createSocket("config.example", 443)) {
            // The list is compared in order, so the enabled protocols must come back exactly as
            // TLSv1, TLSv1.1, TLSv1.2.
            assertEquals(Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2"), Arrays.asList(socket.getEnabledProtocols()));
            socket.startHandshake();
            assertEquals("TLSv1.2", socket.getSession().getProtocol());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
        }
    }

    @Test
    public void postRequestOverHttpCallsBackOnlyOn200() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back when the base URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> received = new AtomicReference<>();
        CountDownLatch failed = new CountDownLatch(1);
        http.createContext("/ok", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply splits the JSON across a newline, yet the callback gets "{"a":1}".
            // postRequest therefore joins the response lines with no separator.
            byte[] body = "{\"a\":\n1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.createContext("/fail", exchange -> {
            // -1 as the length means a 500 reply with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // The latch drops after the reply has been sent, so the await proves the request
            // reached the server. The extra 500 ms sleep gives any wrong callback time to fire.
            failed.countDown();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            AtomicReference<String> answer = new AtomicReference<>();
            NetUtils.postRequest(base + "/ok", "{\"q\":1}", answer::set);
            assertTrue(waitFor(() -> answer.get() != null));
            assertEquals("{\"a\":1}", answer.get());
            assertEquals("{\"q\":1}", received.get());

            AtomicReference<String> none = new AtomicReference<>();
            NetUtils.postRequest(base + "/fail", "{}", none::set);
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            Thread.sleep(500);
            assertNull(none.get());
        } finally {
            http.stop(0);
        }
    }
}
