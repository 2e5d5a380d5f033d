// Stand-in server: account calls (codes by SMS printed on the console, register, log in, passwords,
// phone, name, avatar, push id and the statistics push that follows it, log out).
package server;

import com.google.gson.JsonObject;

import java.util.UUID;

import server.StandInServer.Failure;
import server.StandInServer.Request;
import server.Store.User;

class Accounts {

    static void register(final StandInServer s) {
        final Store st = s.store;

        s.on("/users/authcode", "newcode", new StandInServer.Action() {
            public Object run(Request r) {
                String phone = r.str("phonenum", "phone");
                String code = String.format("%04d", st.random.nextInt(10000));
                st.codes.put(phone + "|" + r.str("usage"), code);
                System.out.println("[server] SMS to " + phone + " (" + r.str("usage") + "): code " + code);
                JsonObject o = new JsonObject();
                // the app checks a typed code locally against MD5(code + phone), valid for 5 minutes
                o.addProperty("validtm", System.currentTimeMillis() / 1000 + 300);
                o.addProperty("newcode", md5(code + phone));
                return o;
            }
        });
        s.on("/users/regist", "user/isregist", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                if (st.userByPhone(r.str("phonenum", "phone")) == null) {
                    throw new Failure(-110, "phone not registered");
                }
                return null;
            }
        });
        s.on("/users/regist", "quickregist", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                String phone = r.str("phonenum", "phone");
                if (st.userByPhone(phone) != null) {
                    throw new Failure(-115, "phone already registered");
                }
                checkCode(st, phone, "regist-phone", r.str("validcode", "validCode"));
                User u = new User();
                u.id = String.valueOf(st.newId());
                u.phone = phone;
                u.passwd = r.str("passwd");
                u.name = r.str("name");
                u.pushUser = r.str("pushid");
                u.pushBound = System.nanoTime();
                u.token = UUID.randomUUID().toString();
                st.users.put(u.id, u);
                return st.loginData(u);
            }
        });
        s.on("/users/login", "login", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.userByPhone(r.str("phonenum", "phone"));
                if (u == null) {
                    throw new Failure(-110, "phone not registered");
                }
                if (!u.passwd.equals(r.str("passwd"))) {
                    throw new Failure(-111, "wrong password");
                }
                u.token = UUID.randomUUID().toString();
                u.wifimac = r.str("wifimac");
                if (r.str("pushid") != null && !r.str("pushid").isEmpty()) {
                    u.pushUser = r.str("pushid");
                    u.pushBound = System.nanoTime();
                }
                return st.loginData(u);
            }
        });
        s.on("/users/password", "resetpasswd", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                String phone = r.str("phonenum", "phone");
                User u = st.userByPhone(phone);
                if (u == null) {
                    throw new Failure(-110, "phone not registered");
                }
                checkCode(st, phone, "password", r.str("validcode", "validCode"));
                u.passwd = r.str("newpasswd");
                u.token = null;
                return null;
            }
        });
        s.on("/users/password", "setpasswd", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                if (!u.passwd.equals(r.str("oldPasswd"))) {
                    throw new Failure(-111, "old password wrong");
                }
                u.passwd = r.str("newPasswd");
                return null;
            }
        });
        s.on("/users/info", "resetphone", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                String phone = r.str("newPhone");
                if (phone == null || phone.length() != 11) {
                    throw new Failure(-12, "bad phone");
                }
                if (phone.equals(u.phone)) {
                    throw new Failure(-136, "same phone");
                }
                if (st.userByPhone(phone) != null) {
                    throw new Failure(-115, "phone already registered");
                }
                if (!u.passwd.equals(r.str("password"))) {
                    throw new Failure(-111, "wrong password");
                }
                checkCode(st, phone, "modify-phone", r.str("validCode", "validcode"));
                u.phone = phone;
                return null;
            }
        });
        s.on("/users/info", "username", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                String name = r.str("name");
                if (name == null || name.trim().length() < 2) {
                    throw new Failure(-302, "name too short");
                }
                u.name = name.trim();
                return null;
            }
        });
        s.on("/users/info", "users/modifyheadimg", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r).avatar = r.str("imgPath");
                return null;
            }
        });
        s.on("/users/info", "users/modifyremark", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                Store.Robot robot = st.boundRobot(r, u);
                Store.Member m = robot.members.get(r.str("userId"));
                String name = r.str("newName");
                if (m == null) {
                    throw new Failure(-312, "not bound");
                }
                if (name == null || name.trim().length() < 2) {
                    throw new Failure(-302, "name too short");
                }
                m.remark = name.trim();
                return null;
            }
        });
        s.on("/users/info", "resetpushid", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                u.channel = r.str("pushid");
                u.pushBound = System.nanoTime();
                // the channel is bound: a statistics push follows, which the phone reports to /apppush
                JsonObject stats = new JsonObject();
                stats.addProperty("url", s.base() + "/apppush");
                stats.addProperty("send", System.currentTimeMillis() / 1000);
                JsonObject push = new JsonObject();
                push.addProperty("id", st.newId());
                push.add("st", stats);
                st.push(u, push);
                return null;
            }
        });
        s.on("/users/info", "resetwifimac", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                u.wifimac = r.str("wifimac");
                JsonObject o = new JsonObject();
                o.add("mcids", st.mastersOf(u));
                return o;
            }
        });
        s.on("/users/logout", "logout", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r).token = null;
                return null;
            }
        });
        s.on("/users/upload", "uploadimg", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                User u = st.caller(r);
                if (r.file == null || r.file.length == 0) {
                    throw new Failure(-12, "no file");
                }
                String name = "avatar_" + u.id + "_" + st.newId() + ".jpg";
                st.files.put("large/" + name, r.file);
                st.files.put("thumb/" + name, r.file);
                JsonObject o = new JsonObject();
                o.addProperty("img", s.base() + "/files/large/" + name);
                return o;
            }
        });
        s.on("/users/getbindmcs", "getmclist", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                JsonObject o = new JsonObject();
                o.add("mcids", st.mastersOf(st.caller(r)));
                return o;
            }
        });
        s.on("/users/enterleave", "wifichange", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                st.caller(r);
                st.logCall(r.data, r.action);
                return null;
            }
        });
        s.get("/bdpush/poll", new StandInServer.Get() {
            public StandInServer.Raw get(String path, java.util.Map<String, String> q) {
                com.google.gson.JsonArray out = new com.google.gson.JsonArray();
                synchronized (st) {
                    // the account that gave the phone's push ids last, while signed in; other accounts' pushes wait
                    User to = null;
                    for (User u : st.users.values()) {
                        boolean mine = (q.get("channel") != null && q.get("channel").equals(u.channel))
                                || (q.get("user") != null && q.get("user").equals(u.pushUser));
                        if (mine && (to == null || u.pushBound > to.pushBound)) {
                            to = u;
                        }
                    }
                    if (to != null && to.token != null) {
                        for (String p : to.pushes) {
                            out.add(p);
                        }
                        to.pushes.clear();
                    }
                }
                return new StandInServer.Raw(200, "application/json", out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        });
    }

    static String md5(String text) {
        return md5bytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5bytes(byte[] bytes) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void checkCode(Store st, String phone, String usage, String code) throws Failure {
        String sent = st.codes.get(phone + "|" + usage);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(-30, "bad validation code");
        }
        st.codes.remove(phone + "|" + usage);
    }
}
