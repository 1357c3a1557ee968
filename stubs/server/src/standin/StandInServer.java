/*
 * Stand-in for the app's servers (not the real backend): a small working replacement on loopback for
 * the main / dash API, the profile library's RK and PAPI services, the S3 storage, the CreditGuard
 * relay and the card-write (SAM) relay. It keeps its state in memory and reads its catalogue from a
 * data file (stubs/server/data.json). README: "The stand-in server".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts alone (main) or in-process (start / stop). The system property rkpos.server is the setting
 * that points the app's FlavorSettings at this server; start() sets it to the base URL it returns.
 */
public final class StandInServer {
    public static final String SETTING = "rkpos.server";
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private static HttpServer http;
    private static String baseUrl;

    /** What was PUT to the storage paths (S3 objects, pre-signed uploads), by path. */
    static final Map<String, Stored> storage = new HashMap<>();

    static final class Stored {
        final byte[] bytes;
        final String contentType;

        Stored(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private StandInServer() {
    }

    /** Starts on a free loopback port with the default data file. */
    public static String start() throws IOException {
        return start(0, Paths.get(DEFAULT_DATA));
    }

    /** Starts on the port (0 = any free one) and returns the loopback base URL, ending with "/". */
    public static synchronized String start(int port, Path dataFile) throws IOException {
        if (http != null) {
            return baseUrl;
        }
        Backend backend = new Backend(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", exchange -> serve(exchange, backend));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        System.setProperty(SETTING, baseUrl);
        log("listening on " + baseUrl + " with " + dataFile);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            baseUrl = null;
            System.clearProperty(SETTING);
            synchronized (storage) {
                storage.clear();
            }
        }
    }

    /** Arguments: [port] [data file]; defaults 8090 and stubs/server/data.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, data);
        log("set -D" + SETTING + "=" + baseUrl + " for the app; Ctrl-C stops");
    }

    static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    private static void serve(HttpExchange exchange, Backend backend) throws IOException {
        try {
            Request request = new Request(exchange);
            Reply reply = route(request, backend);
            log(request.method + " " + request.path + " -> " + reply.status);
            send(exchange, reply);
        } catch (RuntimeException e) {
            log("failed " + exchange.getRequestURI() + ": " + e);
            send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static Reply route(Request request, Backend backend) {
        String path = request.path;
        if (path.startsWith("/xpo/Relay")) {
            return Relays.creditGuard(request);
        }
        if (path.startsWith("/sam")) {
            return Relays.cardWrite(request, backend);
        }
        Reply reply = backend.handle(request);
        if (reply != null) {
            return reply;
        }
        return storage(request);
    }

    /** Any other PUT stores its body under its path; a GET of such a path serves it back. */
    private static Reply storage(Request request) {
        synchronized (storage) {
            // Any PUT that no earlier route answered is stored under its full path, with no bucket
            // check, unlike S3, which refuses a PUT to a bucket that does not exist with a
            // NoSuchBucket error.
            if ("PUT".equals(request.method)) {
                String type = request.header("Content-Type");
                String signing = request.header("x-amz-content-sha256");
                // Only the chunk framing is removed here. Neither the chunk signatures nor the
                // Authorization header are verified, unlike S3, which rejects a request whose
                // signature does not match.
                byte[] bytes = signing != null && signing.startsWith("STREAMING-") ? awsChunked(request.body) : request.body;
                storage.put(request.path, new Stored(bytes, type == null ? "application/octet-stream" : type));
                Reply reply = new Reply(200, "text/plain", new byte[0]);
                reply.headers.put("ETag", "\"" + md5(bytes) + "\"");
                return reply;
            }
            Stored stored = storage.get(request.path);
            if (("GET".equals(request.method) || "HEAD".equals(request.method)) && stored != null) {
                Reply reply = new Reply(200, stored.contentType, stored.bytes);
                reply.headers.put("ETag", "\"" + md5(stored.bytes) + "\"");
                return reply;
            }
        }
        // A missing key gets a plain-text "not found" body here, unlike S3, which answers 404 with
        // an XML NoSuchKey error document.
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The payload of an S3 streaming (aws-chunked) body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" ... size 0. */
    private static byte[] awsChunked(byte[] body) {
        java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            payload.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return payload.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    /** One request: method, decoded path, query and form parameters, raw body. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            java.net.URI uri = exchange.getRequestURI();
            // a request-target "//bucket/key" parses as an authority: keep it as the path's start
            String uriPath = uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() + uri.getPath() : uri.getPath();
            this.path = uriPath.replaceFirst("^/+", "/");
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text());
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }
}
