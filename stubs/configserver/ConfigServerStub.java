/*
 * Stand-in for the maker's config server (https://config.example/), which can't be had here.
 * It serves POST /ppConfig.php and POST /onekeyswitch.php over HTTPS on 127.0.0.1:443 and answers
 * per package from a plain settings file (config-server.properties beside this file). The test
 * JVM reaches it through stubs/hosts and trusts the certificate that the build makes with keytool
 * (target/stub-keystore.p12); see the README.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class ConfigServerStub {
    public static final File SETTINGS = new File("stubs/configserver/config-server.properties");
    private static final File KEYSTORE = new File("target/stub-keystore.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final File settings;

    private ConfigServerStub(HttpsServer server, File settings) {
        this.server = server;
        this.settings = settings;
    }

    public static ConfigServerStub start() throws Exception {
        return start(SETTINGS);
    }

    public static ConfigServerStub start(File settings) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        ConfigServerStub stub = new ConfigServerStub(server, settings);
        server.createContext("/ppConfig.php", exchange -> stub.answer(exchange, true));
        server.createContext("/onekeyswitch.php", exchange -> stub.answer(exchange, false));
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean ppConfig) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String pkg = ppConfig ? formField(body, "pkg") : new JSONObject(body).optString("pkg", null);
            String[] entry = lookup(pkg);
            JSONObject reply = new JSONObject();
            if (ppConfig) {
                reply.put("status", entry != null ? "1" : "0");
                if (entry != null) {
                    reply.put("skip", entry[0]);
                }
            } else {
                reply.put("code", entry != null ? entry[1] : "0");
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The package's {mode, code}, or null when the settings do not list it. */
    private String[] lookup(String pkg) throws IOException {
        Properties props = new Properties();
        try (Reader in = new java.io.InputStreamReader(new FileInputStream(settings), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        String value = pkg != null ? props.getProperty(pkg) : null;
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",", -1);
        return new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : "0"};
    }
}
