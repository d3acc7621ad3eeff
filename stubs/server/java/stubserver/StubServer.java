// Stand-in for the app's API server (apiand_dq.cookbook.example and the image, web, download and crash-log hosts
// the code names). Tests and the start runner run it in-process: it listens on 127.0.0.1 as an HTTP proxy, the
// JVM's proxy settings point the app at it, and RecipeApi answers every request from stubserver/recipes.json.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * One server per JVM. Its state lives in system properties (strings), because Robolectric loads test classes
 * once per sandbox class loader while the JVM's proxy and trust-store settings are global: whichever loader
 * calls {@link #start()} first runs the server, and every loader sees the same port, switch and records.
 * <ul>
 * <li>{@code CONNECT host:443} is answered with {@code 200 Connection established}, then the socket speaks TLS
 * (server side) with a self-signed certificate for the hosts below, which the trust store set here holds.</li>
 * <li>A plain {@code GET/POST http://host/...} proxy request is served directly.</li>
 * <li>Connections stay open for further requests (HTTP/1.1 keep-alive) unless the client asks to close.</li>
 * </ul>
 */
public final class StubServer {

    /** Host names in the certificate: the API, web, image and download hosts the code and the data name. */
    static final String[] HOSTS = {"apiand_dq.cookbook.example", "appweb_dq.cookbook.example", "www_dq.cookbook.example",
            "mm_dq.cookbook.example", "appweb.cookbook.example", "www.cookbook.example", "img.cookbook.example",
            "dl.cookbook.example", "crash.cookbook.example", "*.cookbook.example", "cookbook.example",
            "appweb.example", "appweb.recipes.example", "*.recipes.example"};

    static final String PORT = "stubserver.port";
    static final String DOWN = "stubserver.down";
    static final String TRUST_PASSWORD = "stubserver";

    /** Server side of TLS; only in the class loader that runs the server. */
    private static HandshakeCertificates serverCertificates;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM (later calls only switch it back on after {@link #stop()}) and returns its
     * port. Sets https.proxyHost/Port, http.proxyHost/Port and javax.net.ssl.trustStore(+Password, Type): call it
     * before anything opens a connection (the JVM reads the trust store at its first TLS use).
     */
    public static int start() {
        synchronized (System.getProperties()) {
            System.setProperty(DOWN, "false");
            String running = System.getProperty(PORT);
            if (running != null) {
                return Integer.parseInt(running);
            }
            try {
                System.setProperty("java.awt.headless", "true");
                HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("cookbook.example stub");
                for (String host : HOSTS) {
                    builder.addSubjectAlternativeName(host);
                }
                HeldCertificate certificate = builder.build();
                serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();

                KeyStore trustStore = KeyStore.getInstance("PKCS12");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("stubserver", certificate.certificate());
                File trustFile = File.createTempFile("stubserver-trust", ".p12");
                trustFile.deleteOnExit();
                try (FileOutputStream out = new FileOutputStream(trustFile)) {
                    trustStore.store(out, TRUST_PASSWORD.toCharArray());
                }

                final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                String port = String.valueOf(listener.getLocalPort());
                System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", port);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", port);

                Thread acceptor = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        acceptLoop(listener);
                    }
                }, "stubserver-accept");
                acceptor.setDaemon(true);
                acceptor.start();
                System.setProperty(PORT, port);
                return listener.getLocalPort();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
    }

    /** "Down" mode: every connection is dropped without an answer, so the app sees a network failure. */
    public static void stop() {
        System.setProperty(DOWN, "true");
    }

    static boolean isDown() {
        return "true".equals(System.getProperty(DOWN));
    }

    /** Crash-log reports received at http://crash.cookbook.example/crash/report2, oldest first (form fields). */
    public static List<Map<String, String>> crashReports() {
        return Records.maps(Records.CRASH);
    }

    /** The feedback conversation as getInfo answers it (content, time, type "1" user / "2" reply). */
    public static List<Map<String, String>> feedback() {
        return Records.maps(Records.DIALOG);
    }

    /** The latest requests served (up to 300), oldest first, as "METHOD url" (the url with its query). */
    public static List<String> requests() {
        return Records.strings(Records.LOG);
    }

    /** How many requests were served since the JVM started (a caller waits for this to stop growing). */
    public static int requestCount() {
        return Integer.parseInt(System.getProperty(Records.COUNT, "0"));
    }

    private static void acceptLoop(ServerSocket listener) {
        while (true) {
            final Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                return;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "stubserver-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private static void serve(Socket socket) {
        try {
            // Idle keep-alive connections are closed after a minute; OkHttp then opens a new one.
            socket.setSoTimeout(60000);
            if (isDown()) {
                return;
            }
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String first = readLine(in);
            if (first == null) {
                return;
            }
            String[] parts = first.split(" ");
            if (parts.length >= 2 && "CONNECT".equalsIgnoreCase(parts[0])) {
                readHeaders(in);
                String authority = parts[1];
                int colon = authority.lastIndexOf(':');
                String host = colon > 0 ? authority.substring(0, colon) : authority;
                int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : 443;
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverCertificates.sslSocketFactory().createSocket(socket, host, port, true);
                tls.setUseClientMode(false);
                try {
                    requestLoop(new BufferedInputStream(tls.getInputStream()), tls.getOutputStream(), "https", authority, null);
                } finally {
                    tls.close();
                }
            } else {
                requestLoop(in, socket.getOutputStream(), "http", null, first);
            }
        } catch (IOException e) {
            // the client went away or the connection idled out
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Serves requests on one connection until it closes, the client asks to close, or the server is down. */
    private static void requestLoop(InputStream in, OutputStream out, String scheme, String tunnelAuthority, String firstLine)
            throws IOException {
        String line = firstLine;
        while (true) {
            if (line == null) {
                line = readLine(in);
            }
            while (line != null && line.isEmpty()) {
                line = readLine(in);
            }
            if (line == null || isDown()) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length < 3) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            byte[] body = readBody(in, headers);
            String target = parts[1];
            String url;
            if (target.startsWith("http://") || target.startsWith("https://")) {
                url = target;
            } else {
                String authority = tunnelAuthority != null ? tunnelAuthority : headers.get("host");
                if (authority != null && authority.endsWith(":443") && "https".equals(scheme)) {
                    authority = authority.substring(0, authority.length() - 4);
                }
                url = scheme + "://" + authority + target;
            }
            Request request = new Request(parts[0].toUpperCase(Locale.ROOT), url, headers, body);
            Records.add(Records.LOG, request.method + " " + url);

            Response response;
            try {
                response = RecipeApi.handle(request);
            } catch (Exception e) {
                response = RecipeApi.error(500, "服务器错误：" + e);
            }
            boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"));
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
            head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(response.body);
            out.flush();
            if (!keepAlive) {
                return;
            }
            line = null;
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            default:
                return "Internal Server Error";
        }
    }

    /** One CRLF (or LF) ended line (UTF-8), without its ending; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Header names in lower case. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** The body by its Content-Length (the app's clients send no chunked bodies). */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** One parsed request: the full URL, its parts, headers and the query and form parameters together. */
    static final class Request {
        final String method;
        final String url;
        final String host;
        final String path;
        final Map<String, String> headers;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String url, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
            String rest = url.substring(url.indexOf("://") + 3);
            int slash = rest.indexOf('/');
            String authority = slash >= 0 ? rest.substring(0, slash) : rest;
            String pathAndQuery = slash >= 0 ? rest.substring(slash) : "/";
            int colon = authority.lastIndexOf(':');
            host = (colon > 0 ? authority.substring(0, colon) : authority).toLowerCase(Locale.ROOT);
            int question = pathAndQuery.indexOf('?');
            path = question >= 0 ? pathAndQuery.substring(0, question) : pathAndQuery;
            if (question >= 0) {
                parseForm(pathAndQuery.substring(question + 1));
            }
            String type = headers.get("content-type");
            if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** A parameter from the query or the form body; "" when absent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** A number parameter; the default when absent or not a number. */
        int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        String header(String name) {
            String value = headers.get(name.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }
    }

    /** An answer: HTTP status, content type and body. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * What the server keeps: issued tokens, the feedback conversation, crash reports and the request log. Each is
     * a system property holding a JSON array's text, so every class loader of the JVM reads the same records.
     */
    static final class Records {
        static final String TOKENS = "stubserver.tokens";
        static final String DIALOG = "stubserver.dialog";
        static final String CRASH = "stubserver.crash";
        static final String LOG = "stubserver.log";
        static final String COUNT = "stubserver.count";
        /** The request log keeps the latest entries only. */
        private static final int LOG_LIMIT = 300;

        private Records() {
        }

        static JSONArray read(String key) {
            synchronized (System.getProperties()) {
                String text = System.getProperty(key);
                try {
                    return text == null ? new JSONArray() : new JSONArray(text);
                } catch (JSONException e) {
                    return new JSONArray();
                }
            }
        }

        static void add(String key, Object item) {
            synchronized (System.getProperties()) {
                JSONArray records = read(key);
                records.put(item);
                if (LOG.equals(key)) {
                    if (records.length() > LOG_LIMIT) {
                        records.remove(0);
                    }
                    System.setProperty(COUNT, String.valueOf(requestCount() + 1));
                }
                System.setProperty(key, records.toString());
            }
        }

        static List<String> strings(String key) {
            JSONArray records = read(key);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                list.add(records.optString(i));
            }
            return list;
        }

        static List<Map<String, String>> maps(String key) {
            JSONArray records = read(key);
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                Map<String, String> map = new LinkedHashMap<>();
                if (record != null) {
                    for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                        String name = keys.next();
                        map.put(name, record.optString(name));
                    }
                }
                list.add(map);
            }
            return list;
        }
    }
}
