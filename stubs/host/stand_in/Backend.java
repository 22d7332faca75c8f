// Part of the stand-in for the app's REST backend: the HTTP server, its route table and the request normalisation.
package stand_in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory replacement of the app's REST backend. Every answer is computed from one {@link Store}
 * built from the seed file; endpoints are registered group by group through {@link #route}.
 */
public final class Backend {

    /** Computes one answer from the call and the store. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.isEmpty() ? new String[0] : pattern.split("/");
            this.handler = handler;
        }

        /** Path parameters when the path matches (literal segments case-insensitively), else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) params.put(s.substring(1, s.length() - 1), path[i]);
                else if (!s.equalsIgnoreCase(path[i])) return null;
            }
            return params;
        }

        /** A literal segment beats a parameter at the first place where the two routes differ. */
        boolean moreSpecificThan(Route other) {
            for (int i = 0; i < segments.length; i++) {
                boolean mine = segments[i].startsWith("{"), theirs = other.segments[i].startsWith("{");
                if (mine != theirs) return !mine;
            }
            return false;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<Route>();

    private Backend(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the state read from the seed file. */
    public static Backend start(int port) throws IOException {
        Store store = Store.load(Paths.get(System.getProperty("stand_in.seed", "stubs/seed.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        final Backend backend = new Backend(server, executor, store);
        Groups.register(backend);
        server.createContext("/", exchange -> backend.serve(exchange));
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler; the pattern is a path without leading slash, "{name}" marks a parameter. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(backend.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        // A target starting with "//" parses as an authority; put it back into the path.
        String rawPath = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
                + (uri.getRawPath() == null ? "" : uri.getRawPath());
        String rawQuery = uri.getRawQuery();
        // Hrefs arrive as one encoded path segment ("v2%2FFeeds%3FOrderBy=-Date"): decode once, then split.
        String decoded = percentDecode(rawPath);
        int mark = decoded.indexOf('?');
        Map<String, String> query = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (mark >= 0) pairs(decoded.substring(mark + 1), query, false);
        if (rawQuery != null) pairs(rawQuery, query, true);
        String path = (mark >= 0 ? decoded.substring(0, mark) : decoded).replaceAll("/{2,}", "/").replaceAll("^/|/$", "");

        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("application/x-www-form-urlencoded")) {
            pairs(new String(body, StandardCharsets.UTF_8), form, true);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host != null && !host.isEmpty() ? "http://" + host + "/" : baseUrl();

        Reply reply;
        try {
            synchronized (store) {
                reply = dispatch(method, path, query, form, body, exchange, base);
            }
        } catch (Reply.Fail fail) {
            reply = fail.reply;
        } catch (Exception e) {
            reply = Reply.message(500, e.toString());
        }
        byte[] out = reply.bytes(base);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (out.length == 0 && (reply.status == 204 || reply.status == 304)) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
        }
        exchange.close();
        System.out.println(method + " " + rawPath
                + (rawQuery != null ? "?" + rawQuery : "") + " -> " + reply.status);
    }

    private Reply dispatch(String method, String path, Map<String, String> query, Map<String, String> form,
                           byte[] body, HttpExchange exchange, String base) throws Exception {
        String[] segments = path.isEmpty() ? new String[0] : path.split("/");
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(segments);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equalsIgnoreCase(method)) continue;
            if (best == null || route.moreSpecificThan(best)) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return pathKnown
                    ? Reply.message(405, "The requested resource does not support http method '" + method + "'.")
                    : Reply.message(404, "No HTTP resource was found that matches the request URI '" + path + "'.");
        }
        Call call = new Call(store, method, path, bestParams, query, form, exchange.getRequestHeaders(), body, base);
        return best.handler.handle(call);
    }

    /** Percent-decodes once as UTF-8; '+' stays a plus. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** Splits "a=1&b=2" into the map (first value wins); form-decodes each part when asked. */
    static void pairs(String text, Map<String, String> into, boolean decode) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                key = URLDecoder.decode(key, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            }
            if (!into.containsKey(key)) into.put(key, value);
        }
    }

    /** The request body; when the connection is cut in the middle, the bytes that arrived (an upload keeps them). */
    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException cut) {
            // The rest never comes.
        }
        return out.toByteArray();
    }
}
