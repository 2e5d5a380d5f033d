// Stand-in server: app update and release checks, animation packs (config.json and zips of frames made
// here), the files it serves (uploads, update package, packs), agreement pages, push statistics, crash
// upload and the chat test page.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import server.StandInServer.Failure;
import server.StandInServer.Raw;
import server.StandInServer.Request;

class Updates {

    /** Animation keys offered as packs (the app plays them for skills). */
    static final String[] PACKS = {"skill_time", "skill_weather", "skill_air", "skill_chat", "skill_FM",
            "skill_constellation", "skill_naozhong", "skill_sos", "skill_remind", "skill_music"};

    static void register(final StandInServer s) {
        final Store st = s.store;

        s.on("/update/checkupdate", "AppUpdate/getUpdateInfo", new StandInServer.Action() {
            public Object run(Request r) {
                if (r.data.has("modules")) {
                    // release check of modules (version names): one item per module, with the release on offer
                    JsonArray items = new JsonArray();
                    for (com.google.gson.JsonElement m : r.data.getAsJsonArray("modules")) {
                        JsonObject item = m.getAsJsonObject().deepCopy();
                        boolean update = st.releaseName != null && newer(st.releaseName, item.get("vcode").getAsString());
                        item.addProperty("update", update);
                        if (update) {
                            item.addProperty("vcode", st.releaseName);
                        }
                        items.add(item);
                    }
                    return items;
                }
                // the app's own check sends its version code
                int vcode = num(r.data.getAsJsonObject("module").get("vcode").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("update", st.releaseName != null && vcode < st.releaseCode);
                if (st.releaseName != null) {
                    byte[] apk = apk(st);
                    o.addProperty("url", s.base() + "/files/app/365family.apk");
                    JsonObject feature = new JsonObject();
                    feature.addProperty("uinfo", "新版本 " + st.releaseName + "：修复了一些问题");
                    o.addProperty("feature", feature.toString());
                    o.addProperty("md5", Accounts.md5bytes(apk));
                    o.addProperty("force", false);
                }
                return o;
            }
        });
        s.on("/update/checkupdate", "app/animation", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                byte[] config = packs(st);
                JsonObject o = new JsonObject();
                o.addProperty("url", s.base() + "/files/anim/config.json");
                o.addProperty("md5", Accounts.md5bytes(config));
                o.addProperty("vcode", "1");
                return o;
            }
        });
        s.on("/logger", "upcrash", new StandInServer.Action() {
            public Object run(Request r) throws Failure {
                if (r.file == null) {
                    throw new Failure(-12, "no file");
                }
                String name = r.str("file");
                st.files.put("crash/" + name, r.file);
                st.logCall(r.data, "upcrash");
                return null;
            }
        });
        s.get("/files", new StandInServer.Get() {
            public Raw get(String path, Map<String, String> q) {
                String name = path.substring(path.indexOf("/files/") + 7);
                synchronized (st) {
                    if (name.startsWith("anim/")) {
                        packs(st);
                    } else if (name.startsWith("app/")) {
                        apk(st);
                    }
                    byte[] bytes = st.files.get(name);
                    return bytes == null ? new Raw(404, "text/plain", new byte[0])
                            : new Raw(200, type(name), bytes);
                }
            }
        });
        StandInServer.Get page = new StandInServer.Get() {
            public Raw get(String path, Map<String, String> q) {
                String title = path.contains("insurance") ? "保险条款" : path.contains("disposition") ? "免责声明"
                        : path.contains("lisences") ? "开源许可" : "用户须知";
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3><p>" + title + "的内容。</p></body></html>";
                return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        };
        s.get("/static/user_notify.html", page);
        s.get("/static/insurance.html", page);
        s.get("/static/disposition.html", page);
        s.get("/lisences.htm", page);
        s.get("/apppush", logged(st, "apppush"));
        s.get("/test/chattest", logged(st, "chattest"));
    }

    /** A GET the app reports by (push statistics, the chat test page): its query is logged under the call and printed. */
    static StandInServer.Get logged(final Store st, final String call) {
        return new StandInServer.Get() {
            public Raw get(String path, Map<String, String> q) {
                System.out.println("[server] " + call + " report " + q);
                st.logCall(StandInServer.GSON.toJsonTree(q).getAsJsonObject(), call);
                return new Raw(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /** True when version a is newer than b (dotted numbers). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String type(String name) {
        return name.endsWith(".json") ? "application/json" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    /** The package of the release on offer (a zip with its version), made once. */
    static byte[] apk(Store st) {
        byte[] apk = st.files.get("app/365family.apk");
        if (apk == null && st.releaseName != null) {
            apk = zip("version.txt", st.releaseName.getBytes(StandardCharsets.UTF_8));
            st.files.put("app/365family.apk", apk);
        }
        return apk;
    }

    /** The animation packs: config.json and one zip of frames per key, made once. */
    static byte[] packs(Store st) {
        byte[] config = st.files.get("anim/config.json");
        if (config != null) {
            return config;
        }
        JsonArray anims = new JsonArray();
        for (int i = 0; i < PACKS.length; i++) {
            String folder = PACKS[i].toLowerCase() + "_png";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ZipOutputStream zip = new ZipOutputStream(bytes);
                for (int f = 0; f < 4; f++) {
                    zip.putNextEntry(new ZipEntry(folder + "/" + String.format("%04d", f) + ".png"));
                    zip.write(frame(i, f));
                    zip.closeEntry();
                }
                zip.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            st.files.put("anim/" + folder + ".zip", bytes.toByteArray());
            JsonObject f = new JsonObject();
            f.addProperty("folder", folder);
            f.addProperty("md5", Accounts.md5bytes(bytes.toByteArray()));
            JsonArray folders = new JsonArray();
            folders.add(f);
            JsonObject time = new JsonObject();
            time.add("folders", folders);
            JsonArray times = new JsonArray();
            times.add(time);
            JsonObject anim = new JsonObject();
            anim.addProperty("key", PACKS[i]);
            anim.add("times", times);
            anims.add(anim);
        }
        JsonObject root = new JsonObject();
        root.add("anims", anims);
        config = root.toString().getBytes(StandardCharsets.UTF_8);
        st.files.put("anim/config.json", config);
        return config;
    }

    /** One frame: a disc that grows from frame to frame, in the colour of its animation. */
    private static byte[] frame(int anim, int index) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(anim / (float) PACKS.length, 0.6f, 0.9f));
        int d = 120 + index * 30;
        g.fillOval((240 - d) / 2, (240 - d) / 2, d, d);
        g.dispose();
        return encode(image, "png");
    }

    /** The picture as a file of the format (png, jpg). */
    static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] zip(String name, byte[] content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
