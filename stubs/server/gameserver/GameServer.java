package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server (not part of this project): HTTP on 127.0.0.1, state in memory.
 * Each area of the SDK registers the paths it posts to (see {@link Routes}); every answer is made
 * from what the request carries and what earlier requests stored. Answers are the JSON wrapper
 * {"code": 200 on success, "msg": text, "data": value}.
 */
public final class GameServer {
    public static final int OK = 200;
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static final Map<String, Route> routes = new LinkedHashMap<>();

    /** A path's handler: reads the request, answers a Reply. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts the server on 127.0.0.1:port (once per process) with every area's routes. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        Store.reset();
        routes.clear();
        Routes.registerAll();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                reply = Reply.status(404, "no such path: " + request.path);
            } else {
                String refused = ParamsCheck.check(request);
                reply = refused != null ? Reply.fail(403, refused) : route.handle(request);
            }
        } catch (Exception e) {
            reply = Reply.fail(500, String.valueOf(e));
        }
        byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("game server stand-in on http://127.0.0.1:" + port);
    }

    /** One request: its path, its parameters (query, form or multipart fields) and uploaded files. */
    public static final class Request {
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.headers.putAll(exchange.getRequestHeaders());
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(r.body, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (r.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** An uploaded file. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        public Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** An answer: the JSON wrapper, a page or a file. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        public byte[] bytes;

        private Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** A file's bytes, as they were stored. */
        public static Reply file(String contentType, byte[] bytes) {
            Reply reply = new Reply(200, contentType, "");
            reply.bytes = bytes;
            return reply;
        }

        public static Reply ok(Object data) {
            return wrapper(OK, "success", data);
        }

        public static Reply fail(int code, String msg) {
            return wrapper(code, msg, null);
        }

        private static Reply wrapper(int code, String msg, Object data) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("code", code);
            map.put("msg", msg);
            map.put("data", data);
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(map));
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page);
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }
    }
}
