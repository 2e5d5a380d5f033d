// Stand-in for the video exchange relay (TCP, on the port two after the stand-in server's) with the robot's side
// of it. A client joins a room with one line "<roomid>\n"; then packets go both ways: 2-byte type, 4-byte length,
// JSON body, big-endian. The room's robot (the mcid before "|") takes part once the server has forwarded it a
// VideoMonitor/prepareExchange for that room: it lists its recordings (0x01), sends a file from the asked range
// in chunks (0x03 -> 0x04 ..., the last with eof), pauses, resumes and cancels (0x06, 0x07, 0x08), and as a
// media server (prepare type 4) tells the player the video's size and length (0x09).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Relay {

    /** A recording kept on the robot: its path there, start time and length (ms), and its bytes. */
    public static class Video {
        public final String path;
        public final long offset;
        public final long dur;
        public final byte[] data;

        public Video(String path, long offset, long dur, byte[] data) {
            this.path = path;
            this.offset = offset;
            this.dur = dur;
            this.data = data;
        }
    }

    static final int LIST = 0x01, DOWNLOAD = 0x03, CHUNK = 0x04, COMPLETED = 0x05, PAUSE = 0x06, RESUME = 0x07,
            CANCEL = 0x08, VIDEO_INFO = 0x09;

    private final Store store;
    private final ServerSocket socket;
    private final List<Socket> clients = new ArrayList<Socket>();
    /** Bytes per file chunk and the robot's pause between chunks. */
    private static final int CHUNK_BYTES = 4096;
    private static final int CHUNK_MILLIS = 100;
    /** What the robot received, one line per packet: "<roomid> <type>", for inspection. */
    public final List<String> received = new ArrayList<String>();

    private Relay(Store store, ServerSocket socket) {
        this.store = store;
        this.socket = socket;
    }

    static Relay start(Store store, int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final Relay relay = new Relay(store, socket);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                relay.accept();
            }
        }, "relay");
        accept.setDaemon(true);
        accept.start();
        return relay;
    }

    void end() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (clients) {
            for (Socket s : clients) {
                close(s);
            }
        }
    }

    /** A recording of the robot, made when it is seeded: bytes that follow from its path. */
    static Video recorded(String path, long offset, long dur, int size) {
        byte[] data = new byte[size];
        new Random(path.hashCode()).nextBytes(data);
        return new Video(path, offset, dur, data);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Session(client).run();
                        } catch (IOException e) {
                            // the client left
                        } finally {
                            close(client);
                            synchronized (clients) {
                                clients.remove(client);
                            }
                        }
                    }
                }, "relay-room");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One client in a room, served by the room's robot. */
    private class Session {
        private final Socket client;
        private final DataOutputStream out;
        private String room;
        private Store.Robot robot;
        private volatile boolean paused;
        private volatile boolean cancelled;

        Session(Socket client) throws IOException {
            this.client = client;
            this.out = new DataOutputStream(client.getOutputStream());
        }

        synchronized void stop() {
            cancelled = true;
            notifyAll();
        }

        void run() throws IOException {
            try {
                serve();
            } finally {
                stop();
            }
        }

        private void serve() throws IOException {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            room = line(in);
            String mcid = room.contains("|") ? room.substring(0, room.indexOf('|')) : room;
            synchronized (store) {
                robot = store.robots.get(mcid);
            }
            while (true) {
                int type = in.readUnsignedShort();
                int length = in.readInt();
                byte[] body = new byte[length];
                in.readFully(body);
                synchronized (received) {
                    received.add(room + " " + type);
                }
                JsonObject prepared = prepared();
                if (prepared == null) {
                    return; // the robot was never asked to this room
                }
                handle(type, body, prepared);
                if (type == COMPLETED || type == CANCEL) {
                    return;
                }
            }
        }

        private void handle(int type, byte[] body, JsonObject prepared) throws IOException {
            if (type == LIST) {
                JsonArray list = new JsonArray();
                for (Video v : videos()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("filePath", v.path);
                    o.addProperty("offset", v.offset);
                    o.addProperty("dur", v.dur);
                    list.add(o);
                }
                JsonObject files = new JsonObject();
                files.addProperty("versionCode", 1);
                files.add("list", list);
                JsonObject response = new JsonObject();
                response.add("list", files);
                send(LIST, response);
            } else if (type == DOWNLOAD) {
                String path = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                        .get("filePath").getAsString();
                long range = prepared.has("range") ? prepared.get("range").getAsLong() : 0;
                sendFile(find(path), range);
            } else if (type == PAUSE) {
                paused = true;
            } else if (type == RESUME) {
                synchronized (this) {
                    paused = false;
                    notifyAll();
                }
            } else if (type == CANCEL) {
                stop();
            } else if (type == VIDEO_INFO && prepared.get("type").getAsInt() == 4) {
                long length = 0;
                for (Video v : videos()) {
                    length += v.dur;
                }
                JsonObject info = new JsonObject();
                info.addProperty("width", 1280);
                info.addProperty("height", 720);
                info.addProperty("duration", length);
                send(VIDEO_INFO, info);
            }
        }

        /** Sends the file from the range on, chunk by chunk, on its own thread. */
        private void sendFile(final Video video, final long range) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] data = video == null ? new byte[0] : video.data;
                    int at = (int) Math.min(Math.max(range, 0), data.length);
                    try {
                        while (at < data.length && !cancelled) {
                            synchronized (Session.this) {
                                while (paused && !cancelled) {
                                    Session.this.wait();
                                }
                            }
                            int n = Math.min(CHUNK_BYTES, data.length - at);
                            JsonArray raw = new JsonArray();
                            for (int i = 0; i < n; i++) {
                                raw.add(data[at + i]);
                            }
                            at += n;
                            send(CHUNK, chunk(raw, n, at, data.length, false));
                            Thread.sleep(CHUNK_MILLIS);
                        }
                        if (!cancelled) {
                            send(CHUNK, chunk(new JsonArray(), 0, at, data.length, true));
                        }
                    } catch (IOException e) {
                        // the client left
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }, "robot-file");
            t.setDaemon(true);
            t.start();
        }

        private JsonObject chunk(JsonArray raw, int length, long downloaded, long total, boolean eof) {
            JsonObject o = new JsonObject();
            o.add("raw", raw);
            o.addProperty("rawLength", length);
            o.addProperty("downloaded", downloaded);
            o.addProperty("total", total);
            o.addProperty("eof", eof);
            return o;
        }

        private void send(int type, JsonObject body) throws IOException {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.writeShort(type);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        }

        private List<Video> videos() {
            synchronized (store) {
                return robot == null ? new ArrayList<Video>() : new ArrayList<Video>(robot.videos);
            }
        }

        private Video find(String path) {
            for (Video v : videos()) {
                if (v.path.equals(path)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * The last prepareExchange the server forwarded to the robot for this room; the robot joins shortly
         * after it: waits up to 5 s for it. Null when there is none, or when the last one stopped the room (type 8).
         */
        private JsonObject prepared() {
            long end = System.currentTimeMillis() + 5000;
            while (robot != null) {
                synchronized (store) {
                    for (int i = robot.commands.size() - 1; i >= 0; i--) {
                        JsonObject c = robot.commands.get(i);
                        if ("VideoMonitor/prepareExchange".equals(c.get("action").getAsString()) && c.has("connInfo")
                                && room.equals(roomOf(c.get("connInfo").getAsString()))) {
                            return c.get("type").getAsInt() == 8 ? null : c;
                        }
                    }
                }
                if (System.currentTimeMillis() > end) {
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return null;
        }
    }

    private static String roomOf(String connInfo) {
        try {
            return JsonParser.parseString(connInfo).getAsJsonObject().get("roomid").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            sb.append((char) c);
        }
        if (c == -1) {
            throw new IOException("left before joining");
        }
        return sb.toString();
    }
}
