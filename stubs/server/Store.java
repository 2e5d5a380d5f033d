// Stand-in server: the state it keeps in memory (accounts, robots and their members, messages, pushes,
// Q&A, reminders, uploads); every answer is computed from it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    public static class User {
        public String id;
        public String phone;
        public String passwd;
        public String name;
        public String avatar = "";
        public String token;
        public String pushUser;
        public String channel;
        /** when the account last gave its phone's push ids: a phone's pushes go to the account that gave them last */
        public long pushBound;
        public String wifimac;
        public final List<JsonObject> messages = new ArrayList<JsonObject>();
        public final List<String> pushes = new ArrayList<String>();
    }

    public static class Member {
        public boolean manager;
        public String remark;
    }

    public static class Robot {
        public String mcid;
        public boolean inited;
        public boolean online;
        public String name;
        public String wifissid = "";
        public int volume = 2;
        public int moveDetection;
        public int userEnterRemind;
        public boolean autoDenfense;
        public boolean defense;
        public String guardStart = "22:00";
        public String guardEnd = "07:00";
        public int chatLevel;
        public int insurance = -1;
        public JsonObject insuranceForm;
        public String feature = "voice_note_v1,voice_wifi_config_v1";
        public final Map<String, Member> members = new LinkedHashMap<String, Member>();
        public final List<JsonObject> devices = new ArrayList<JsonObject>();
        public final List<JsonObject> commands = new ArrayList<JsonObject>();
        public final List<JsonObject> qa = new ArrayList<JsonObject>();
        public final List<JsonObject> reminds = new ArrayList<JsonObject>();
        /** recordings kept on the robot, served over the video relay */
        public final List<Relay.Video> videos = new ArrayList<Relay.Video>();
        public String lastsuctm = "";
    }

    final StandInServer server;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Robot> robots = new LinkedHashMap<String, Robot>();
    /** phone + "|" + usage -> code sent by SMS */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Wi-Fi set-up results by session id ("from") */
    public final Map<String, JsonObject> wifiResults = new HashMap<String, JsonObject>();
    /** pending bind requests: eventId -> {mcid, userId, done} */
    public final Map<Integer, JsonObject> bindRequests = new HashMap<Integer, JsonObject>();
    /** uploaded files served under /files/ */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** calls the app reported (statistics, crashes, Wi-Fi changes), for inspection */
    public final List<JsonObject> log = new ArrayList<JsonObject>();
    final Random random = new Random();
    int nextId = 1000;
    /** the app release on offer (version name and code); none until one is published */
    public String releaseName;
    public int releaseCode;
    /** The robot that listens for a sound-wave set-up (the last scanned one not set up yet, or the one told to
     *  start sound-wave mode): it reports for the session that polls, after a few polls. */
    String listening;
    int soundPolls;

    Store(StandInServer server) {
        this.server = server;
        seed();
    }

    /** Robots that exist before anyone binds them; their QR text is their serial. */
    void seed() {
        robot("PD1001", false, false);
        robot("PD1002", true, true);
        robot("PD1003", true, true);
        robots.get("PD1002").videos.add(Relay.recorded("/sdcard/video/F00800_1500000000000_1500000030000.mp4", 1500000000000L, 30000, 160 * 1024));
    }

    public Robot robot(String mcid, boolean inited, boolean online) {
        Robot r = new Robot();
        r.mcid = mcid;
        r.inited = inited;
        r.online = online;
        r.name = "机器人" + mcid.substring(mcid.length() - 2);
        robots.put(mcid, r);
        return r;
    }

    public synchronized void reset() {
        users.clear();
        robots.clear();
        codes.clear();
        wifiResults.clear();
        bindRequests.clear();
        files.clear();
        log.clear();
        listening = null;
        releaseName = null;
        releaseCode = 0;
        if (server.signalling != null) {
            server.signalling.reset();
        }
        seed();
    }

    public int newId() {
        return ++nextId;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The caller, by myid and token; -102 when the token is not that user's. */
    User caller(StandInServer.Request r) throws StandInServer.Failure {
        User u = users.get(r.str("myid", "userId"));
        String token = r.str("token");
        if (u == null || u.token == null || !u.token.equals(token)) {
            throw new StandInServer.Failure(-102, "token invalid");
        }
        return u;
    }

    Robot robotOf(StandInServer.Request r, String... keys) throws StandInServer.Failure {
        Robot robot = robots.get(r.str(keys.length == 0 ? new String[]{"mainctl"} : keys));
        if (robot == null) {
            throw new StandInServer.Failure(-12, "no such robot");
        }
        return robot;
    }

    /** The caller must be bound to the robot: -312 otherwise. */
    Robot boundRobot(StandInServer.Request r, User u, String... keys) throws StandInServer.Failure {
        Robot robot = robotOf(r, keys);
        if (!robot.members.containsKey(u.id)) {
            throw new StandInServer.Failure(-312, "not bound");
        }
        return robot;
    }

    void managerOf(Robot robot, User u) throws StandInServer.Failure {
        Member m = robot.members.get(u.id);
        if (m == null || !m.manager) {
            throw new StandInServer.Failure(-211, "not the manager");
        }
    }

    // ---- JSON of what the app reads ----

    JsonObject userJson(User u, Robot robot) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        Member m = robot == null ? null : robot.members.get(u.id);
        o.addProperty("name", m != null && m.remark != null ? m.remark : u.name);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        o.addProperty("manager", m != null && m.manager);
        return o;
    }

    JsonObject masterJson(Robot r) {
        JsonObject o = new JsonObject();
        o.addProperty("mcid", r.mcid);
        o.addProperty("name", r.name);
        o.addProperty("online", r.online);
        o.addProperty("wifissid", r.wifissid);
        o.addProperty("volume", r.volume);
        o.addProperty("moveDetection", r.moveDetection);
        o.addProperty("userEnterRemind", r.userEnterRemind);
        o.addProperty("autoDenfense", r.autoDenfense);
        o.addProperty("defense", r.defense);
        JsonArray guard = new JsonArray();
        JsonObject g = new JsonObject();
        g.addProperty("start", r.guardStart);
        g.addProperty("end", r.guardEnd);
        guard.add(g);
        o.add("guardTimes", guard);
        o.addProperty("chatLevel", r.chatLevel);
        o.addProperty("insurance", r.insurance);
        o.addProperty("memeryExtends", 0);
        JsonArray users = new JsonArray();
        for (String id : r.members.keySet()) {
            if (r.members.get(id).manager) {
                users.add(userJson(this.users.get(id), r));
            }
        }
        for (String id : r.members.keySet()) {
            if (!r.members.get(id).manager) {
                users.add(userJson(this.users.get(id), r));
            }
        }
        o.add("users", users);
        JsonArray devices = new JsonArray();
        for (JsonObject d : r.devices) {
            devices.add(d);
        }
        o.add("devices", devices);
        return o;
    }

    JsonArray mastersOf(User u) {
        JsonArray list = new JsonArray();
        for (Robot r : robots.values()) {
            if (r.members.containsKey(u.id)) {
                list.add(masterJson(r));
            }
        }
        return list;
    }

    JsonObject loginData(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("token", u.token);
        o.addProperty("name", u.name);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        o.add("masters", mastersOf(u));
        return o;
    }

    // ---- messages and pushes ----

    /** Adds a message for the user and pushes its id, as the real server does. */
    public JsonObject message(User to, Robot robot, int category, String content) {
        JsonObject m = new JsonObject();
        int mid = newId();
        m.addProperty("mid", mid);
        Date now = new Date();
        m.addProperty("category", category);
        m.addProperty("content", content);
        m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        m.addProperty("time", new SimpleDateFormat("HH:mm").format(now));
        m.addProperty("masterId", robot == null ? "" : robot.mcid);
        m.addProperty("receiverUserid", to.id);
        m.addProperty("unread", 0);
        m.add("images", new JsonArray());
        m.add("voices", new JsonArray());
        to.messages.add(m);
        push(to, pushOf(mid, 1, robot, robot == null ? "" : robot.name, content));
        return m;
    }

    private static JsonObject pushOf(int id, int type, Robot robot, String title, String content) {
        JsonObject push = new JsonObject();
        push.addProperty("id", id);
        push.addProperty("mt", type);
        push.addProperty("type", type);
        push.addProperty("mcid", robot == null ? "" : robot.mcid);
        push.addProperty("title", title);
        JsonObject aps = new JsonObject();
        aps.addProperty("content", content);
        push.add("aps", aps);
        return push;
    }

    /** Queues a pass-through push for the user's phone. */
    public void push(User to, JsonObject push) {
        to.pushes.add(push.toString());
    }

    /** The robot comes online or goes offline: its members get push 83 or 56. */
    public void setOnline(Robot robot, boolean online) {
        robot.online = online;
        for (String id : robot.members.keySet()) {
            notice(users.get(id), online ? 83 : 56, robot, robot.name + (online ? "已上线" : "已离线"));
        }
    }

    /** Pushes of a type that carry no message, e.g. 76 (new sensor) or 56/83 (offline/online, robot id in the title). */
    public void notice(User to, int type, Robot robot, String content) {
        push(to, pushOf(newId(), type, robot, robot == null ? "" : robot.mcid, content));
    }

    /** Logs a call the app reported (its fields and "call"), for inspection. */
    synchronized void logCall(JsonObject fields, String call) {
        JsonObject entry = fields.deepCopy();
        entry.addProperty("call", call);
        log.add(entry);
    }
}
