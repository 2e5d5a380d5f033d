package com.velritix.family;

import com.google.gson.JsonObject;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.PasswordUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;
import server.Store;

/**
 * Base of the job tests: one stand-in server for the whole run, pointed at by the address setting
 * before the app reads it, and emptied before each test; helpers that put the server and the app
 * in the state a job starts from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Stage {

    protected static final StandInServer SERVER;

    static {
        try {
            SERVER = new StandInServer().start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("family.server", SERVER.base());
    }

    protected Store store;

    /** App statics that hold one run's user, data or context; the tests share one class loader. */
    private static final String[][] RUN_STATE = {
            {"com.velritix.family.util.SerialUtil", "loginData", "msgCountCache", "msgCacheMap", "animConfigMd5Cache",
                    "animDownloadCache", "animDownloadCacheList", "masterVersionCache", "responseListCache",
                    "masterFeatureCache"},
            {"com.velritix.family.rpc.RPCHelper", "instance"},
            {"com.velritix.family.util.GuideDBUtils", "instance"},
            {"com.velritix.family.util.CustDBUtils", "dbUtils"},
            {"com.velritix.family.confignetwork.ConfigNetworkHelper", "instance", "initialized"},
            {"com.velritix.family.util.DownloadManager", "instance"},
            {"com.velritix.family.util.FrameAnimationUtil", "instance"},
            {"org.bradarex.apprtc.PeerConnectionClient", "instance"},
            {"com.velritix.family.BaseActivity", "runningActivities"},
            {"com.velritix.family.Base", "BaiduBindData"},
            {"com.velritix.family.AppConfig", "adbMasterId"},
            {"com.velritix.family.receiver.NetChangeReceiver", "wifiHandling"},
    };

    @org.junit.After
    public void closeApp() {
        Host.shutdownAll();
    }

    @Before
    public void emptyServerAndApp() throws Exception {
        System.setProperty("family.server", SERVER.base()); // a test of its own may have changed it
        // and Base may have taken its addresses from that other setting when it was loaded
        com.velritix.family.Base.URL_HOST = com.velritix.family.Base.local(com.velritix.family.Base.URL_HOST);
        com.velritix.family.Base.URL_WEBSOCKET = com.velritix.family.Base.local(com.velritix.family.Base.URL_WEBSOCKET);
        com.velritix.family.Base.URL_WEBSOCKET_ROOM_URL = com.velritix.family.Base.local(com.velritix.family.Base.URL_WEBSOCKET_ROOM_URL);
        store = SERVER.store;
        store.reset();
        for (String[] entry : RUN_STATE) {
            Class<?> c = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                java.lang.reflect.Field f = c.getDeclaredField(entry[i]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
        Class<?> features = Class.forName("com.velritix.family.util.MasterFeatureListUtil");
        java.lang.reflect.Field map = features.getDeclaredField("featureMap");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(null)).clear();
        // one process, one application: the crash handler of this test's application does not hand on to those of
        // the earlier tests' applications in this JVM (each would save the crash again)
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        if (crashes != null && crashes.getClass().getName().endsWith("Log4jApplication$CrashHandler")) {
            java.lang.reflect.Field previous = crashes.getClass().getDeclaredField("previous");
            previous.setAccessible(true);
            previous.set(crashes, null);
        }
        // NotifyUtil took its notification manager from the first test's application
        com.velritix.family.util.NotifyUtil.mNotificationManager = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** A registered account, as the server keeps it (password hashed as the app sends it). */
    protected Store.User account(String phone, String password, String name) {
        Store.User u = new Store.User();
        u.id = String.valueOf(store.newId());
        u.phone = phone;
        u.passwd = PasswordUtil.getJuanPassword(password);
        u.name = name;
        store.users.put(u.id, u);
        return u;
    }

    /** Binds the account to a seeded robot, as manager or member. */
    protected Store.Robot bind(Store.User u, String mcid, boolean manager) {
        Store.Robot robot = store.robots.get(mcid);
        Store.Member m = new Store.Member();
        m.manager = manager;
        robot.members.put(u.id, m);
        return robot;
    }

    /** Starts the app with the first-run guides already seen. */
    protected Host launch() {
        for (String flag : new String[]{DBUtil.FALG_GUIDE_FINISH, DBUtil.HOME_GUIDE_FLAG, DBUtil.DIY_CARD_GUIDE_FLAG,
                DBUtil.DIY_ADD_GUIDE_FLAG, DBUtil.VIDEO_GUIDE_FLAG, DBUtil.SKILL_GUIDE_FLAG, DBUtil.FALG_HOME_OHER_ANIM}) {
            DBUtil.saveGuideToDB(flag);
        }
        return Host.launch();
    }

    /** Starts the app and logs in through the login screen. */
    protected Host login(String phone, String password) {
        Host host = launch();
        host.waitFor("butn_login", 5);
        host.type("phone", phone).type("pwd", password).tap("butn_login");
        return host;
    }

    /** The robot commands the server forwarded to the robot, by action, in order. */
    protected static List<JsonObject> commands(Store.Robot robot, String action) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : robot.commands) {
            if (action.equals(c.get("action").getAsString())) {
                found.add(c);
            }
        }
        return found;
    }

    /** The server's log entries of this call, in order. */
    protected List<JsonObject> logged(String call) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject entry : store.log) {
                if (entry.has("call") && call.equals(entry.get("call").getAsString())) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /** A call from another phone, signed in there as the user. */
    protected static JsonObject fromOtherPhone(Store.User u, String path, String action, JsonObject data) throws Exception {
        if (u.token == null) {
            u.token = "other-phone-" + u.id;
        }
        data.addProperty("myid", u.id);
        data.addProperty("token", u.token);
        return Host.post(path, action, data);
    }
}
