// Stand-in server: a robot's custom Q&A, reminders and their templates, quick chat replies, and voice
// notes sent to the robot.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import server.StandInServer.Failure;
import server.StandInServer.Request;
import server.Store.Robot;
import server.Store.User;

class Content {

    static final String[] TEMPLATES = {"该吃药了", "起床啦，新的一天开始了", "该喝水了", "记得按时吃早饭",
            "该出门上学了", "午休时间到了", "该写作业了", "晚饭时间到了", "该洗澡了", "早点睡觉，晚安",
            "记得给家里的花浇水", "出门记得带钥匙"};

    static final String[][] REPLIES = {
            {"讲个笑话", "0", "讲个笑话"}, {"唱首歌", "1", "sing"}, {"跳个舞", "1", "dance"},
            {"今天天气怎么样", "0", "今天天气怎么样"}, {"现在几点了", "0", "现在几点了"}, {"讲个故事", "0", "讲个故事"},
            {"背首古诗", "0", "背首古诗"}, {"点个头", "1", "nod"}, {"转个圈", "1", "turn"},
            {"你好呀", "0", "你好呀"}, {"晚安", "0", "晚安"}, {"我爱你", "0", "我爱你"}};

    static void register(final StandInServer s) {
        final Store st = s.store;

        // ---- custom Q&A of the current robot ----
        s.on("/users/custom", "response/list", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                int start = r.num("start", 0);
                int count = r.num("count", 20);
                JsonArray list = new JsonArray();
                for (int i = start; i < robot.qa.size() && list.size() < count; i++) {
                    list.add(robot.qa.get(i));
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });
        s.on("/users/custom", "response/save", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                String question = r.str("question");
                int id = r.num("id", -1);
                for (JsonObject qa : robot.qa) {
                    if (qa.get("question").getAsString().equals(question) && qa.get("id").getAsInt() != id) {
                        throw new Failure(-345, "question already exists");
                    }
                }
                JsonObject entry = null;
                for (JsonObject qa : robot.qa) {
                    if (qa.get("id").getAsInt() == id) {
                        entry = qa;
                    }
                }
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("id", st.newId());
                    robot.qa.add(0, entry);
                }
                entry.addProperty("question", question);
                entry.addProperty("response", r.str("response"));
                return entry;
            }
        });
        s.on("/users/custom", "response/del", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                remove(robot.qa, "id", r.data.getAsJsonArray("id"));
                return null;
            }
        });
        s.on("/users/custom", "message/add", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Robot robot = st.boundRobot(r, u);
                if (r.file == null || r.file.length == 0) {
                    throw new Failure(-12, "no file");
                }
                int id = st.newId();
                st.files.put("voice/" + id + ".amr", r.file);
                Robots.record(robot, r).addProperty("voice", s.base() + "/files/voice/" + id + ".amr");
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                return o;
            }
        });

        // ---- reminders ----
        s.on("/users/remind", "template/list", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r);
                int start = r.num("start", 0);
                int count = r.num("count", 20);
                JsonArray list = new JsonArray();
                for (int i = 0; i < TEMPLATES.length && list.size() < count; i++) {
                    if (i + 1 > start) {
                        JsonObject t = new JsonObject();
                        t.addProperty("id", i + 1);
                        t.addProperty("content", TEMPLATES[i]);
                        list.add(t);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });
        s.on("/users/remind", "remind/list", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                int start = r.num("start", 0);
                int count = r.num("count", 20);
                JsonArray list = new JsonArray();
                for (JsonObject remind : robot.reminds) {
                    if (remind.get("id").getAsInt() > start && list.size() < count) {
                        list.add(remind);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });
        s.on("/users/remind", "remind/save", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                JsonArray ids = new JsonArray();
                for (JsonElement e : r.data.getAsJsonArray("reminds")) {
                    JsonObject in = e.getAsJsonObject();
                    String content = in.has("content") ? in.get("content").getAsString() : "";
                    if (content.trim().isEmpty()) {
                        throw new Failure(-12, "empty reminder");
                    }
                    JsonObject entry = null;
                    if (in.has("id") && !in.get("id").isJsonNull()) {
                        for (JsonObject remind : robot.reminds) {
                            if (remind.get("id").getAsInt() == in.get("id").getAsInt()) {
                                entry = remind;
                            }
                        }
                    }
                    if (entry == null) {
                        entry = new JsonObject();
                        entry.addProperty("id", st.newId());
                        entry.addProperty("status", 1);
                        robot.reminds.add(entry);
                    }
                    entry.addProperty("content", content);
                    entry.addProperty("timer", in.get("timer").getAsString());
                    ids.add(entry.get("id"));
                }
                JsonObject o = new JsonObject();
                o.add("ids", ids);
                return o;
            }
        });
        s.on("/users/remind", "remind/switchStatus", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                for (JsonObject remind : robot.reminds) {
                    if (remind.get("id").getAsInt() == r.num("id", -1)) {
                        remind.addProperty("status", r.num("status", 0));
                        return null;
                    }
                }
                throw new Failure(-12, "no such reminder");
            }
        });
        s.on("/users/remind", "remind/del", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Robot robot = st.boundRobot(r, st.caller(r));
                remove(robot.reminds, "id", r.data.getAsJsonArray("ids"));
                return null;
            }
        });

        // ---- quick replies ----
        s.on("/mainctrls/response", "getchatresponse", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.boundRobot(r, st.caller(r));
                int count = Math.min(r.num("count", 10), REPLIES.length);
                int first = st.random.nextInt(REPLIES.length);
                JsonArray data = new JsonArray();
                for (int i = 0; i < count; i++) {
                    String[] reply = REPLIES[(first + i) % REPLIES.length];
                    JsonObject o = new JsonObject();
                    o.addProperty("name", reply[0]);
                    o.addProperty("type", reply[1]);
                    o.addProperty("content", reply[2]);
                    o.addProperty("icon", "");
                    data.add(o);
                }
                JsonObject top = new JsonObject();
                top.addProperty("desc", "点一点，让机器人说话或做动作");
                top.add("data", data);
                return new StandInServer.Top(top);
            }
        });
    }

    /** Removes the entries whose key is one of the ids. */
    static void remove(java.util.List<JsonObject> list, String key, JsonArray ids) {
        if (ids == null) {
            return;
        }
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            int id = it.next().get(key).getAsInt();
            for (JsonElement e : ids) {
                if (e.getAsInt() == id) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
