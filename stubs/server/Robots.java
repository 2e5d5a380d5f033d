// Stand-in server: robot calls (QR info, binding and members, Wi-Fi set-up results, settings, sensors,
// insurance, versions) and the robot commands that the real server forwards to the robot: recorded and
// answered 0 when the robot is online, -321 when it is offline, with their state change kept.
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import server.StandInServer.Failure;
import server.StandInServer.Request;
import server.Store.Member;
import server.Store.Robot;
import server.Store.User;

class Robots {

    static void register(final StandInServer s) {
        final Store st = s.store;

        s.on("/factory/info", "getqrinfo", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                String qr = r.str("url");
                Robot robot = qr == null ? null : st.robots.get(qr.trim());
                if (robot == null) {
                    throw new Failure(-364, "invalid QR");
                }
                if (!robot.inited) {
                    st.listening = robot.mcid;
                    st.soundPolls = 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("isinited", robot.inited);
                o.addProperty("bindusers", robot.members.size());
                o.addProperty("masterinit_version", "1.0");
                o.addProperty("masterinit_feature", robot.feature);
                o.addProperty("mcid", robot.mcid);
                return o;
            }
        });
        s.on("/mainctrls/mctlgetter", "getinitpasttm", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r);
                Robot robot = st.robotOf(r);
                JsonObject o = new JsonObject();
                o.addProperty("isinited", robot.inited);
                o.addProperty("bindusers", robot.members.size());
                o.addProperty("lasterrtm", "");
                o.addProperty("lastsuctm", robot.lastsuctm);
                return o;
            }
        });
        s.on("/mainctrls/mctlgetter", "detail", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                return st.masterJson(st.boundRobot(r, st.caller(r)));
            }
        });
        s.on("/mainctrls/mctlgetter", "feature", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                return new com.google.gson.JsonPrimitive(st.boundRobot(r, st.caller(r)).feature);
            }
        });

        // ---- Wi-Fi set-up ----
        s.on("/mainctrls/mctlwifi", "setwifi", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r);
                Robot robot = st.robotOf(r);
                record(robot, r);
                joined(st, robot, r.str("from"), r.str("name"));
                JsonObject o = new JsonObject();
                o.addProperty("mcid", robot.mcid);
                return o;
            }
        });
        s.on("/users/custom", "mc/getWifiResult", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r);
                String from = r.str("from");
                JsonObject result = st.wifiResults.get(from);
                // a sound-wave set-up has no setwifi call: the listening robot reports after a few polls
                // (the network's name was in the sound, so the server keeps the one it knows)
                if (result == null && st.listening != null && ++st.soundPolls >= 3) {
                    Robot robot = st.robots.get(st.listening);
                    joined(st, robot, from, robot.wifissid);
                    result = st.wifiResults.get(from);
                    st.listening = null;
                }
                if (result == null) {
                    throw new Failure(-5, "no result yet");
                }
                return result;
            }
        });

        // ---- binding and members ----
        s.on("/mainctrls/mcbind", "reqbind", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.robotOf(r, "reqmainctl");
                if (robot.members.containsKey(u.id)) {
                    throw new Failure(-314, "already bound");
                }
                JsonObject o = new JsonObject();
                if (robot.members.isEmpty()) {
                    Member m = new Member();
                    m.manager = true;
                    robot.members.put(u.id, m);
                    o.addProperty("bind", true);
                    return o;
                }
                int eventId = st.newId();
                JsonObject req = new JsonObject();
                req.addProperty("mcid", robot.mcid);
                req.addProperty("userId", u.id);
                req.addProperty("done", false);
                st.bindRequests.put(eventId, req);
                for (Map.Entry<String, Member> e : robot.members.entrySet()) {
                    if (e.getValue().manager) {
                        JsonObject msg = st.message(st.users.get(e.getKey()), robot, 5,
                                u.name + "(" + u.phone + ")请求绑定" + robot.name);
                        msg.addProperty("eventId", eventId);
                    }
                }
                o.addProperty("bind", false);
                return o;
            }
        });
        StandInServer.Action answer = new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                JsonObject req = st.bindRequests.get(r.num("reqId", -1));
                if (req == null) {
                    throw new Failure(-12, "no such request");
                }
                Robot robot = st.robots.get(req.get("mcid").getAsString());
                st.managerOf(robot, u);
                if (req.get("done").getAsBoolean()) {
                    throw new Failure(-319, "already handled");
                }
                User requester = st.users.get(req.get("userId").getAsString());
                if (robot.members.containsKey(requester.id)) {
                    throw new Failure(-314, "already bound");
                }
                req.addProperty("done", true);
                if ("allowbind".equals(r.action)) {
                    robot.members.put(requester.id, new Member());
                    st.message(requester, robot, 66, "你已成功绑定" + robot.name);
                } else {
                    st.message(requester, robot, 68, "管理员拒绝了你绑定" + robot.name + "的请求");
                }
                return null;
            }
        };
        s.on("/mainctrls/mcbind", "allowbind", answer);
        s.on("/mainctrls/mcbind", "denybind", answer);
        s.on("/mainctrls/mcbind", "delmctl", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.boundRobot(r, u);
                Member gone = robot.members.remove(u.id);
                if (gone.manager && !robot.members.isEmpty()) {
                    robot.members.values().iterator().next().manager = true;
                }
                return null;
            }
        });
        s.on("/mainctrls/mcbind", "deluser", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.boundRobot(r, u);
                st.managerOf(robot, u);
                User target = st.users.get(r.str("userId"));
                if (target == null || robot.members.remove(target.id) == null) {
                    throw new Failure(-312, "not bound");
                }
                st.message(target, robot, 71, "你已被管理员移出" + robot.name);
                return null;
            }
        });
        s.on("/mainctrls/mcbind", "invite", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.boundRobot(r, u);
                st.managerOf(robot, u);
                User invited = st.userByPhone(r.str("phone"));
                JsonObject o = new JsonObject();
                o.addProperty("registed", invited != null);
                if (invited != null) {
                    if (robot.members.containsKey(invited.id)) {
                        throw new Failure(-314, "already bound");
                    }
                    robot.members.put(invited.id, new Member());
                    st.message(invited, robot, 67, u.name + "邀请你加入" + robot.name);
                }
                return o;
            }
        });
        s.on("/mainctrls/mcbind", "transmgr", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.boundRobot(r, u);
                st.managerOf(robot, u);
                Member other = robot.members.get(r.str("otherid"));
                if (other == null) {
                    throw new Failure(-312, "not bound");
                }
                robot.members.get(u.id).manager = false;
                other.manager = true;
                return null;
            }
        });

        // ---- settings ----
        s.on("/mainctrls/mctlinfo", "mctlname", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                String name = r.str("newname");
                if (name == null || name.trim().length() < 2) {
                    throw new Failure(-302, "name too short");
                }
                robot.name = name.trim();
                return null;
            }
        });
        s.on("/mainctrls/devinfo", "devname", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                device(st, st.caller(r), r.str("devid")).addProperty("name", r.str("newname"));
                return null;
            }
        });
        s.on("/mainctrls/devbind", "userdeldevice", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                JsonObject d = device(st, st.caller(r), r.str("devid"));
                for (Robot robot : st.robots.values()) {
                    robot.devices.remove(d);
                }
                return null;
            }
        });
        StandInServer.Action defense = new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                record(robot, r);
                if ("autodefense".equals(r.action)) {
                    robot.autoDenfense = Boolean.parseBoolean(r.str("enable"));
                } else {
                    robot.guardStart = r.str("start");
                    robot.guardEnd = r.str("end");
                }
                return null;
            }
        };
        s.on("/mainctrls/defense", "autodefense", defense);
        s.on("/mainctrls/defense", "securitytime", defense);
        s.on("/mainctrls/chatbot", "setlevel", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                record(robot, r);
                robot.chatLevel = r.num("level", 0);
                return null;
            }
        });
        s.on("/mainctrls/insurance", "open", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                // the applicant's form, as fetch gives it back (not the caller's token)
                JsonObject form = new JsonObject();
                for (String key : new String[]{"name", "idtype", "idno", "phone", "province", "city", "addr", "zipcode"}) {
                    form.addProperty(key, r.str(key));
                }
                robot.insuranceForm = form;
                robot.insurance = 0;
                JsonObject o = new JsonObject();
                o.addProperty("state", 0);
                return o;
            }
        });
        s.on("/mainctrls/insurance", "fetch", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                JsonObject o = robot.insuranceForm == null ? new JsonObject() : robot.insuranceForm.deepCopy();
                o.addProperty("state", robot.insurance);
                return o;
            }
        });
        s.on("/mainctrls/version", "mc/versions", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                JsonObject o = new JsonObject();
                o.addProperty("IMEI", "86" + Math.abs(robot.mcid.hashCode()));
                o.addProperty("rom", "1.2." + robot.mcid.substring(robot.mcid.length() - 1));
                o.addProperty("mcu", "0.9");
                o.addProperty("app", "2.1.0");
                return o;
            }
        });
        // ---- commands forwarded to the robot ----
        StandInServer.Action command = new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                online(robot);
                record(robot, r);
                if (r.action.endsWith("/changeMasterVolume")) {
                    robot.volume = r.num("volume", robot.volume);
                } else if (r.action.endsWith("/moveDetection")) {
                    robot.moveDetection = r.num("status", 0);
                } else if (r.action.endsWith("/userEnterRemind")) {
                    robot.userEnterRemind = r.num("status", 0);
                } else if (r.action.equals("VoiceServer/startSoundWaveMode")) {
                    st.listening = robot.mcid;
                    st.soundPolls = 0;
                } else if (r.action.equals("DeviceManage/acceptDevice")) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", "S" + st.newId());
                    d.addProperty("name", "传感器" + (robot.devices.size() + 1));
                    d.addProperty("deviceType", 4);
                    d.addProperty("eventtm", ""); // not triggered yet
                    d.addProperty("power", 3);
                    d.addProperty("mainctl", robot.mcid);
                    robot.devices.add(d);
                    for (String id : robot.members.keySet()) {
                        st.notice(st.users.get(id), 76, robot, robot.name + "添加了新传感器");
                    }
                }
                return null;
            }
        };
        for (String action : new String[]{"DeviceManager/Shutdown", "VideoMaster/moveDetection",
                "VideoMaster/userEnterRemind", "VoiceServer/changeMasterVolume", "VoiceServer/startSoundWaveMode",
                "VoiceServer/textToSpeech", "VoiceServer/aiActions", "VoiceServer/closeRangeTTSHeartbeat",
                "VoiceServer/exitCloseRangeTTS", "LedControl/showExpression", "DeviceManage/acceptDevice",
                "VideoMonitor/prepareExchange"}) {
            s.on("/mainctrls/mctlcmd", action, command);
        }
    }

    static void online(Robot robot) throws Failure {
        if (!robot.online) {
            throw new Failure(-321, "robot offline");
        }
    }

    static JsonObject record(Robot robot, Request r) {
        JsonObject entry = r.data.deepCopy();
        entry.addProperty("action", r.action);
        entry.addProperty("robot", robot.mcid);
        robot.commands.add(entry);
        return entry;
    }

    /** The robot is on the network it was given and says so for the set-up session "from". */
    static void joined(Store st, Robot robot, String from, String ssid) {
        robot.inited = true;
        robot.online = true;
        robot.wifissid = ssid;
        robot.lastsuctm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject result = new JsonObject();
        result.addProperty("result", "success");
        result.addProperty("mainctl", robot.mcid);
        st.wifiResults.put(from, result);
    }

    static JsonObject device(Store st, User u, String devid) throws Failure {
        for (Robot robot : st.robots.values()) {
            if (!robot.members.containsKey(u.id)) {
                continue;
            }
            for (Iterator<JsonObject> it = robot.devices.iterator(); it.hasNext(); ) {
                JsonObject d = it.next();
                if (d.get("id").getAsString().equals(devid)) {
                    return d;
                }
            }
        }
        throw new Failure(-12, "no such device");
    }
}
