// Stand-in robot acting by itself, through the stand-in server: a paired sensor's alarm, motion detection with
// the two pictures it uploads, an SOS with two recordings, a call to the phone, going off or on line, and a reset
// that forgets its network. Messages and pushes go to all of its members as the server stores and sends them.
// The host command `robot <id> <event>` posts {"action": event, "data": {"mcid": id}} to /robot.
package server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.StandInServer.Failure;
import server.StandInServer.Request;
import server.Store.Robot;

public class RobotEvents {

    static void register(final StandInServer s) {
        for (String event : new String[]{"sensor", "motion", "sos", "call", "offline", "online", "reset"}) {
            s.on("/robot", event, new StandInServer.Action() {
                public Object run(Request r) throws Failure {
                    return act(s, r.str("mcid"), r.action);
                }
            });
        }
    }

    /** The robot does the event; returns the message its members got (the last one), or null when it sends none. */
    public static JsonObject act(StandInServer s, String mcid, String event) throws Failure {
        Store st = s.store;
        synchronized (st) {
            Robot robot = st.robots.get(mcid);
            if (robot == null) {
                throw new Failure(-12, "no such robot");
            }
            JsonObject m = null;
            String said = event;
            if ("offline".equals(event) || "online".equals(event)) {
                st.setOnline(robot, "online".equals(event));
            } else if ("reset".equals(event)) {
                robot.inited = false;
                robot.wifissid = "";
                st.setOnline(robot, false);
                said = "forgot its network (not set up), " + robot.members.size() + " members kept";
            } else {
                Robots.online(robot);
                if ("call".equals(event)) {
                    for (String id : robot.members.keySet()) {
                        st.notice(st.users.get(id), 2003, robot, robot.name + "邀请你视频通话");
                    }
                    said = "calls its members";
                } else if ("sensor".equals(event)) {
                    if (robot.devices.isEmpty()) {
                        throw new Failure(-12, "no paired sensor");
                    }
                    JsonObject sensor = robot.devices.get(0);
                    sensor.addProperty("eventtm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    m = toMembers(st, robot, 1, sensor.get("name").getAsString() + "报警", "images");
                    said = "sensor " + sensor.get("name").getAsString() + " alarm";
                } else if ("motion".equals(event)) {
                    String[] pictures = upload(s, "motion/", ".jpg", picture(0), picture(1));
                    m = toMembers(st, robot, 9, robot.name + "检测到有人移动", "images", pictures);
                    said = "motion detected, pictures " + String.join(" ", pictures);
                } else {
                    String[] voices = upload(s, "sos/", ".amr", amr(2000), amr(1200));
                    m = toMembers(st, robot, 6, robot.name + "发出了SOS求救", "voices", voices);
                    said = "SOS, recordings " + String.join(" ", voices);
                }
            }
            System.out.println("[robot] " + mcid + " " + said);
            return m;
        }
    }

    /** The robot uploads the files: the server keeps them under the folder and hands out their addresses. */
    private static String[] upload(StandInServer s, String folder, String type, byte[]... files) {
        String[] urls = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String name = folder + s.store.newId() + type;
            s.store.files.put(name, files[i]);
            urls[i] = s.base() + "/files/" + name;
        }
        return urls;
    }

    /** The message to each member, with the files' addresses under the key. */
    private static JsonObject toMembers(Store st, Robot robot, int category, String content, String key, String... urls) {
        JsonObject m = null;
        for (String id : robot.members.keySet()) {
            m = st.message(st.users.get(id), robot, category, content);
            for (String url : urls) {
                m.getAsJsonArray(key).add(url);
            }
        }
        return m;
    }

    /** A picture of the robot's camera: a room, and someone in it a step further along in each picture. */
    static byte[] picture(int step) {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0D0A8));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(0x284878));
        g.fillRect(60 + 220 * step, 120, 160, 330);
        g.dispose();
        return Updates.encode(image, "jpg");
    }

    /** A recording of the given length as the robot makes it: AMR-NB, frames of 20 ms at 12.2 kbit/s. */
    public static byte[] amr(int millis) {
        byte[] amr = new byte[6 + 32 * (millis / 20)];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3C; // frame header: mode 7 (12.2 kbit/s), quality bit
        }
        return amr;
    }
}
