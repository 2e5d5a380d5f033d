// Stand-in for the app's cloud server: a small program on the JDK's HTTP server that answers every path
// and action the app calls, in the app's {result, msg, data} envelope, from state kept in memory.
// Start: java -cp <classpath> server.StandInServer [port]   (then run the app with -Dfamily.server=http://127.0.0.1:<port>)
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** A call the app makes: the request's data object in, the envelope's data out. */
    public interface Action {
        Object run(Request request) throws Failure;
    }

    /** Ends a call with a non-zero result. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One parsed request. */
    public static class Request {
        public final String action;
        public final JsonObject data;
        public final byte[] file;

        Request(String action, JsonObject data, byte[] file) {
            this.action = action;
            this.data = data;
            this.file = file;
        }

        public String str(String... keys) {
            for (String key : keys) {
                JsonElement e = data.get(key);
                if (e != null && !e.isJsonNull()) {
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            return null;
        }

        public int num(String key, int otherwise) {
            String s = str(key);
            try {
                return s == null ? otherwise : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** A GET answer that is not an envelope: a file or a page. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Answer with more top-level keys beside data (e.g. "desc"). */
    public static class Top {
        final JsonObject fields;

        public Top(JsonObject fields) {
            this.fields = fields;
        }
    }

    public interface Get {
        Raw get(String path, Map<String, String> query) throws IOException;
    }

    public static final Gson GSON = new GsonBuilder().create();

    public final Store store;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Get> gets = new LinkedHashMap<String, Get>();
    private HttpServer http;
    private int port;
    public Signalling signalling;
    public Relay relay;

    public StandInServer() {
        store = new Store(this);
        Accounts.register(this);
        Robots.register(this);
        Messages.register(this);
        Content.register(this);
        Updates.register(this);
        RobotEvents.register(this);
    }

    /** Registers an action under its path, e.g. on("/users/login", "login", ...). */
    public void on(String path, String action, Action handler) {
        actions.put(path + " " + action, handler);
    }

    /** Registers a GET answer for paths that end with the suffix. */
    public void get(String suffix, Get handler) {
        gets.put(suffix, handler);
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    public StandInServer start(int wanted) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        port = http.getAddress().getPort();
        // the video peers beside it: signalling on port+1, relay on port+2 (another free port when taken)
        try {
            signalling = Signalling.start(store, port + 1);
            relay = Relay.start(store, port + 2);
        } catch (IOException e) {
            stop();
            if (wanted != 0) {
                throw e;
            }
            return start(0);
        }
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (signalling != null) {
            signalling.end();
        }
        if (relay != null) {
            relay.end();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                for (Map.Entry<String, Get> e : gets.entrySet()) {
                    if (path.endsWith(e.getKey()) || path.contains(e.getKey() + "/")) {
                        Raw raw = e.getValue().get(path, query);
                        if (raw != null) {
                            send(exchange, raw.status, raw.type, raw.bytes);
                            return;
                        }
                    }
                }
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] in = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            String json;
            if (type != null && type.startsWith("multipart/")) {
                Map<String, byte[]> parts = Multipart.parse(type, in);
                file = parts.get("file");
                json = parts.containsKey("json") ? new String(parts.get("json"), StandardCharsets.UTF_8) : "{}";
            } else {
                json = new String(in, StandardCharsets.UTF_8);
            }
            JsonObject body = JsonParser.parseString(json.isEmpty() ? "{}" : json).getAsJsonObject();
            String action = body.has("action") ? body.get("action").getAsString() : "";
            JsonObject data = body.has("data") && body.get("data").isJsonObject()
                    ? body.getAsJsonObject("data") : body;
            Action handler = null;
            for (String key : actions.keySet()) {
                String p = key.substring(0, key.indexOf(' '));
                if (path.endsWith(p) && key.equals(p + " " + action)) {
                    handler = actions.get(key);
                }
            }
            String answer;
            if (handler == null) {
                System.out.println("[server] unknown call " + path + " " + action);
                answer = envelope(-12, "unknown action " + action, null);
            } else {
                Request request = new Request(action, data, file);
                synchronized (store) {
                    try {
                        Object out = handler.run(request);
                        answer = envelope(0, "ok", out);
                    } catch (Failure f) {
                        answer = envelope(f.code, f.getMessage(), null);
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String envelope(int result, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        if (data instanceof Top) {
            for (Map.Entry<String, JsonElement> e : ((Top) data).fields.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        } else if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[server] listening on " + server.base());
    }
}
