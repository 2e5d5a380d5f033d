// Stand-in for the video signalling server (websocket, path /ws, on the port after the stand-in server's) and the
// robot's side of a call: logins are checked against the accounts' tokens, "msg" frames are relayed by "to",
// and a message to an online robot is answered as the robot does (ack_call, answer SDP, mute, bye).
// The same port answers the TURN request (GET /turn?username=&key=): time-limited credentials signed with the key.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocketServerFactory;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signalling extends WebSocketServer {

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;
    private final Map<String, WebSocket> online = new ConcurrentHashMap<String, WebSocket>();

    /** Every frame the clients sent, in order, for inspection. */
    public final List<JsonObject> frames = new ArrayList<JsonObject>();
    /** Robots in a call: mcid -> the user on the other end. */
    public final Map<String, String> calls = new ConcurrentHashMap<String, String>();
    /** Robots whose sound the caller has switched off. */
    public final Map<String, Boolean> muted = new ConcurrentHashMap<String, Boolean>();

    private Signalling(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
        final DefaultWebSocketServerFactory plain = new DefaultWebSocketServerFactory();
        setWebSocketFactory(new WebSocketServerFactory() {
            @Override
            public WebSocketImpl createWebSocket(WebSocketAdapter a, Draft d) {
                return plain.createWebSocket(a, d);
            }

            @Override
            public WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> drafts) {
                return plain.createWebSocket(a, drafts);
            }

            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) {
                return new TurnAnswering(channel);
            }

            @Override
            public void close() {
            }
        });
    }

    /** Listens on the port; fails when it is taken. */
    static Signalling start(Store store, int port) throws IOException {
        Signalling s = new Signalling(store, port);
        s.start();
        try {
            s.started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (s.failure != null || s.started.getCount() > 0) {
            s.end();
            throw new IOException("signalling port " + port + ": " + s.failure);
        }
        return s;
    }

    void end() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Forgets the calls and frames of earlier tests. */
    public void reset() {
        calls.clear();
        muted.clear();
        synchronized (frames) {
            frames.clear();
        }
    }

    /** The frames of one type ("login", "heartbeat", "msg", "uack", ...), or for "msg" of one body type. */
    public List<JsonObject> frames(String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (frames) {
            for (JsonObject f : frames) {
                if (type.equals(str(f, "type")) || type.equals(bodyType(f))) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    public boolean loggedIn(String userid) {
        return online.containsKey(userid);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/ws".equals(URI.create(handshake.getResourceDescriptor()).getPath())) {
            conn.close(1008, "unknown path");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String userid = conn.getAttachment();
        if (userid != null && online.get(userid) == conn) {
            online.remove(userid);
            // a caller gone from the server has left its call
            for (Map.Entry<String, String> call : calls.entrySet()) {
                if (userid.equals(call.getValue())) {
                    calls.remove(call.getKey(), userid);
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (frames) {
            frames.add(frame);
        }
        String type = str(frame, "type");
        if ("login".equals(type)) {
            login(conn, frame);
        } else if ("msg".equals(type)) {
            if (conn.getAttachment() == null) {
                conn.send(ack(false, "msg", "not logged in"));
            } else {
                relay(conn, frame);
            }
        }
        // heartbeat and uack need no answer
    }

    private void login(WebSocket conn, JsonObject frame) {
        String userid = str(frame, "userid");
        String token = str(frame, "token");
        boolean ok;
        synchronized (store) {
            Store.User u = userid == null ? null : store.users.get(userid);
            ok = u != null && u.token != null && u.token.equals(token);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "login_ack");
        if (ok) {
            conn.setAttachment(userid);
            online.put(userid, conn);
            answer.addProperty("status", "ok");
        } else {
            answer.addProperty("status", "fail");
            answer.addProperty("reason", "token invalid");
        }
        conn.send(answer.toString());
    }

    private void relay(WebSocket conn, JsonObject frame) {
        String from = conn.getAttachment();
        String to = str(frame, "to");
        WebSocket peer = to == null ? null : online.get(to);
        if (peer != null) {
            peer.send(frame.toString());
            return;
        }
        Store.Robot robot;
        boolean member;
        synchronized (store) {
            robot = to == null ? null : store.robots.get(to);
            member = robot != null && robot.members.containsKey(from);
        }
        if (robot == null || !robot.online || !member) {
            conn.send(ack(false, "msg", "peer offline"));
            return;
        }
        robot(conn, from, robot.mcid, body(frame));
    }

    /** The robot's side of a call with the user. */
    private void robot(WebSocket conn, String user, String mcid, JsonObject body) {
        String type = str(body, "type");
        JsonObject reply = new JsonObject();
        if ("call".equals(type)) {
            String peer = calls.get(mcid);
            reply.addProperty("type", "ack_call");
            if (peer == null || peer.equals(user)) {
                calls.put(mcid, user);
                muted.remove(mcid);
                reply.addProperty("status", "accept");
            } else {
                reply.addProperty("status", "busy");
            }
        } else if ("offer".equals(type) && user.equals(calls.get(mcid))) {
            reply.addProperty("type", "answer");
            reply.addProperty("sdp", answer(str(body, "sdp")));
        } else if ("other".equals(type) && user.equals(calls.get(mcid))) {
            muted.put(mcid, body.has("isDoMute") && body.get("isDoMute").getAsBoolean());
            return;
        } else if ("bye".equals(type)) {
            calls.remove(mcid, user);
            return;
        } else {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "msg");
        msg.addProperty("from", mcid);
        msg.addProperty("to", user);
        msg.addProperty("body", reply.toString());
        conn.send(msg.toString());
    }

    /** An answer to the offer: the offer's media with their mids and payloads, directions mirrored. */
    static String answer(String offer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + (System.nanoTime() & Long.MAX_VALUE)
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String ufrag = Long.toHexString(System.nanoTime() & 0xffff);
        for (String line : offer == null ? new String[0] : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sdp.append(line).append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag)
                        .append("\r\na=ice-pwd:").append(ufrag).append(ufrag).append(ufrag).append("\r\n");
            } else if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            } else if (line.equals("a=sendonly")) {
                sdp.append("a=recvonly\r\n");
            } else if (line.equals("a=recvonly")) {
                sdp.append("a=sendonly\r\n");
            } else if (line.equals("a=sendrecv") || line.equals("a=inactive")) {
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private static String ack(boolean result, String reqtype, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "ack");
        o.addProperty("ack", reqtype);
        o.addProperty("result", result);
        o.addProperty("reqtype", reqtype);
        o.addProperty("reason", reason);
        return o.toString();
    }

    private static JsonObject body(JsonObject frame) {
        try {
            return JsonParser.parseString(str(frame, "body")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String bodyType(JsonObject frame) {
        return "msg".equals(str(frame, "type")) ? str(body(frame), "type") : null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * The TURN request, a plain GET on the same port: answered here, before the websocket handshake;
     * time-limited credentials as TURN REST servers give them, signed with the request's key.
     */
    static byte[] turn(String request) {
        String target = request.substring(4, request.indexOf(' ', 4));
        int q = target.indexOf('?');
        Map<String, String> query = StandInServer.query(q < 0 ? null : target.substring(q + 1));
        int status = 200;
        String body;
        String user = query.get("username");
        String key = query.get("key");
        if (user == null || key == null || key.isEmpty()) {
            status = 400;
            body = "{\"error\":\"username and key required\"}";
        } else {
            String name = (System.currentTimeMillis() / 1000 + 86400) + ":" + user;
            String password;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                password = Base64.getEncoder().encodeToString(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JsonObject o = new JsonObject();
            o.addProperty("username", name);
            o.addProperty("password", password);
            // the TURN relay of this host, at its standard port (the peer connection here sends no media through it)
            com.google.gson.JsonArray uris = new com.google.gson.JsonArray();
            uris.add("turn:127.0.0.1:3478?transport=udp");
            uris.add("turn:127.0.0.1:3478?transport=tcp");
            o.add("uris", uris);
            body = o.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        byte[] all = new byte[head.length() + bytes.length];
        System.arraycopy(head.getBytes(StandardCharsets.ISO_8859_1), 0, all, 0, head.length());
        System.arraycopy(bytes, 0, all, head.length(), bytes.length);
        return all;
    }

    /** A connection's channel that answers a first "GET /turn" itself and then ends the connection. */
    private static class TurnAnswering implements ByteChannel {
        private final SocketChannel channel;
        private boolean first = true;

        TurnAnswering(SocketChannel channel) {
            this.channel = channel;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            int start = dst.position();
            int n = channel.read(dst);
            if (first && n > 0) {
                first = false;
                byte[] head = new byte[n];
                ByteBuffer copy = dst.duplicate();
                copy.position(start);
                copy.get(head);
                String request = new String(head, StandardCharsets.ISO_8859_1);
                if (request.startsWith("GET /turn")) {
                    ByteBuffer answer = ByteBuffer.wrap(turn(request));
                    while (answer.hasRemaining()) {
                        channel.write(answer);
                    }
                    dst.position(start);
                    return -1;
                }
            }
            return n;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return channel.write(src);
        }

        @Override
        public boolean isOpen() {
            return channel.isOpen();
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }
}
