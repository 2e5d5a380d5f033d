// Stand-in server: the message centre (pages by id, two tabs, delete, state of a bind request).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Failure;
import server.StandInServer.Request;
import server.Store.User;

class Messages {

    /** The message centre's tabs: 0 "all messages" holds every message, 1 "alarm messages" the sensor, SOS and motion alarms. */
    static boolean inTab(int category, int tab) {
        return tab == 0 || category == 1 || category == 6 || category == 9;
    }

    static void register(final StandInServer s) {
        final Store st = s.store;

        s.on("/messages/msglist", "msg/gethistorybytime", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                int start = r.num("start", -1);
                int count = r.num("count", 20);
                boolean reverse = Boolean.parseBoolean(r.str("reverse"));
                String category = r.str("category");
                String mainctl = r.str("mainctl");
                List<JsonObject> page = new ArrayList<JsonObject>();
                List<JsonObject> all = u.messages;
                for (int i = 0; i < all.size(); i++) {
                    JsonObject m = all.get(reverse ? all.size() - 1 - i : i);
                    int mid = m.get("mid").getAsInt();
                    boolean inRange = reverse ? (start == -1 || mid < start) : mid >= start;
                    boolean inTab = category == null || inTab(m.get("category").getAsInt(), Integer.parseInt(category));
                    boolean ofRobot = mainctl == null || mainctl.isEmpty() || m.get("masterId").getAsString().isEmpty()
                            || mainctl.equals(m.get("masterId").getAsString());
                    if (inRange && inTab && ofRobot && page.size() < count) {
                        page.add(m);
                    }
                }
                JsonArray messages = new JsonArray();
                for (JsonObject m : page) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("mid", m.get("mid").getAsInt());
                    entry.add("data", m);
                    messages.add(entry);
                }
                JsonObject o = new JsonObject();
                o.add("messages", messages);
                return o;
            }
        });
        s.on("/messages/msglist", "msg/deletemsg", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                Content.remove(st.caller(r).messages, "mid", r.data.getAsJsonArray("midList"));
                return null;
            }
        });
        s.on("/messages/msglist", "msg/updatestat", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                for (JsonObject m : u.messages) {
                    if (m.get("mid").getAsInt() == r.num("mid", -1)) {
                        m.addProperty("unread", r.num("state", 0));
                        return null;
                    }
                }
                throw new Failure(-12, "no such message");
            }
        });
    }
}
