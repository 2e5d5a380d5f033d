// Stand-in for a robot tethered to the phone by USB (it is the adb host): it starts the app's ADBChargeService with
// its id, connects to the phone's port (forwarded to its own loopback), reads the CRLF lines the app writes (probes,
// and the Wi-Fi line {from, deviceID, wifiPassword, ssid, baiduPushId}), joins that network, reports to the server
// as the robot does once it is online, and tells the app by starting ADBInstallResultService.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RobotPeer extends Thread {

    /** What the robot runs on the phone over adb: am startservice -n component with the extras. */
    public interface Adb {
        void startService(String component, Map<String, Object> extras);
    }

    static final String APP = "com.velritix.family";

    private final StandInServer server;
    private final String mcid;
    private final int port;
    private final Adb adb;
    private volatile Socket socket;
    private volatile boolean closed;
    /** the lines the app wrote, in order */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    public RobotPeer(StandInServer server, String mcid, int port, Adb adb) {
        super("robot-" + mcid);
        this.server = server;
        this.mcid = mcid;
        this.port = port;
        this.adb = adb;
        setDaemon(true);
    }

    @Override
    public void run() {
        Map<String, Object> extras = new LinkedHashMap<String, Object>();
        extras.put("EXTRA_MASTER_ID", mcid);
        adb.startService(APP + "/.service.ADBChargeService", extras);
        try {
            socket = connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
                if (line.startsWith("{")) {
                    joinWifi(JsonParser.parseString(line).getAsJsonObject());
                }
            }
        } catch (IOException | InterruptedException e) {
            if (!closed) {
                System.out.println("[robot " + mcid + "] adb link: " + e);
            }
        }
    }

    /** The phone listens once ADBChargeService has run: try until it does. */
    private Socket connect() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (closed || System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private void joinWifi(JsonObject wifi) {
        String ssid = wifi.has("ssid") ? wifi.get("ssid").getAsString() : "";
        boolean joined = !ssid.isEmpty();
        if (joined) {
            synchronized (server.store) {
                Robots.joined(server.store, server.store.robots.get(mcid), wifi.get("from").getAsString(), ssid);
            }
        }
        Map<String, Object> extras = new LinkedHashMap<String, Object>();
        extras.put("EXTRA_MASTER_ID", mcid);
        extras.put("EXTRA_RESULT", joined);
        adb.startService(APP + "/.service.ADBInstallResultService", extras);
    }

    /** The cable is pulled. */
    public void close() throws IOException {
        closed = true;
        if (socket != null) {
            socket.close();
        }
    }
}
