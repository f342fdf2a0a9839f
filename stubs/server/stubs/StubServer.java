/*
 * Stand-in servers' shared part: one plain HTTP and one HTTPS listener on localhost (the
 * self-signed key of stubs/keys/server.p12), each handing every request to handle().
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public abstract class StubServer {

    protected final String keysDir;

    private HttpServer http;

    private HttpsServer https;

    protected StubServer(String keysDir) {
        this.keysDir = keysDir;
    }

    /** Starts both listeners; port 0 takes a free port. */
    public void start(int httpPort, int httpsPort) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keysDir + "/server.p12")) {
            store.load(in, "123456".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "123456".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (Exception e) {
                    respond(exchange, 500, e.toString());
                } finally {
                    exchange.close();
                }
            });
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    protected abstract void handle(HttpExchange exchange) throws Exception;

    protected static byte[] readBody(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    /** Name/value pairs of a query string or form body, values URL-decoded unless raw. */
    protected static Map<String, String> parseForm(String text, boolean raw) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(name, raw ? value : URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    protected static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
