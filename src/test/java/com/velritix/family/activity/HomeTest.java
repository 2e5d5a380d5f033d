package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritix.family.AppConfig;
import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.Store;

/** The home screen, its robot, the robot menu and its shortcuts. */
public class HomeTest extends Stage {

    /** The players the phone made, in order. */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void listenToTheSpeaker() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    /** Raw sounds the phone played, by resource name. */
    private String sounds() {
        List<String> sounds = new ArrayList<String>();
        for (ShadowMediaPlayer player : players) {
            for (int raw : new int[]{R.raw.arms, R.raw.flip, R.raw.head, R.raw.hit, R.raw.rotate, R.raw.rotate_up}) {
                if (DataSource.toDataSource("android.resource://com.velritix.family/" + raw).equals(player.getDataSource())) {
                    sounds.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(raw));
                }
            }
        }
        return sounds.toString();
    }

    /** A user bound to the robots (manager of each) signs in and sees home. */
    private Host home(String phone, String... mcids) {
        Store.User u = account(phone, "secret1", "甲");
        for (String mcid : mcids) {
            bind(u, mcid, true);
        }
        Host host = login(phone, "secret1");
        assertTrue(host.waitFor("state_flag", 5));
        host.settle(1);
        return host;
    }

    @Test
    public void opensHomeAndRefreshesTheRobots() {
        Host host = home("13900001001", "PD1002");
        assertEquals("机器人02", host.text("title"));
        assertEquals(R.drawable.icon_chefang, icon(host, "state_flag"));

        // meanwhile the robot goes offline and a second robot is bound: the next start shows both
        store.robots.get("PD1002").online = false;
        bind(store.userByPhone("13900001001"), "PD1003", true);
        host = Host.launch();
        assertTrue(host.waitFor("state_flag", 5));
        host.settle(1);
        assertEquals(R.drawable.icon_offline, icon(host, "state_flag"));
        assertTrue(host.waitUntil(() -> AccountUtil.getMasterCount() == 2, 5));
        host.tap("layout_title");
        assertTrue(host.has("机器人03"));
        host.back();

        host.back();
        assertEquals("再按一次退出", host.toast());
        host.back();
        assertTrue(host.top() == null || host.top().isFinishing());
    }

    @Test
    public void switchesTheCurrentRobot() {
        store.robots.get("PD1003").online = false;
        Host host = home("13900001002", "PD1002", "PD1003");
        host.tap("layout_title").tap("机器人03").back();
        assertEquals("机器人03", host.text("title"));
        assertEquals("PD1003", AccountUtil.getCurrentMasterId());
        assertEquals(R.drawable.icon_offline, icon(host, "state_flag"));

        // the robot strip of the menu switches too
        host.tap("butn_left").tap("机器人02").back();
        assertEquals("机器人02", host.text("title"));
        assertEquals(R.drawable.icon_chefang, icon(host, "state_flag"));
    }

    @Test
    public void playsWithTheVirtualRobot() {
        Host host = home("13900001003", "PD1002");
        assertTrue(shown(host, 0.5).contains("rd_moren_png"));

        touch(host, 0, -65);
        assertTrue(shown(host, 0.6).contains("hudong_tougai_png"));
        host.drag(0.85f, 0.5f, 0.15f, 0.5f);
        assertTrue(shown(host, 0.6).contains("hudong_nizhuan_png"));
        assertEquals("[head, rotate]", sounds());
    }

    @Test
    public void touchAreasAndGesturesPickTheirAnimation() {
        Host host = home("13900001004", "PD1002");
        touch(host, -70, 0);
        assertTrue(shown(host, 0.6).contains("hudong_zuogai_png"));
        touch(host, 70, 0);
        assertTrue(shown(host, 0.6).contains("hudong_yougai_png"));
        touch(host, 0, 55);
        assertTrue(shown(host, 0.6).toString().contains("hudong_dianlian_0"));
        host.drag(0.15f, 0.5f, 0.85f, 0.5f);
        assertTrue(shown(host, 0.6).contains("hudong_shunzhuan_png"));
        host.drag(0.5f, 0.75f, 0.5f, 0.25f);
        assertTrue(shown(host, 0.6).contains("hudong_shanghua_png"));
        host.drag(0.5f, 0.25f, 0.5f, 0.75f);
        assertTrue(shown(host, 0.6).contains("hudong_xiahua_png"));
        // three quick swipes one way make a spin
        for (int i = 0; i < 3; i++) {
            host.drag(0.85f, 0.5f, 0.15f, 0.5f).settle(0.02);
        }
        assertTrue(shown(host, 1.5).contains("hudong_nizhuan02_png"));
        assertEquals("[arms, arms, hit, rotate, flip, flip, rotate, rotate, rotate, rotate_up]", sounds());

        // left alone, the robot does a trick now and then
        Set<String> idle = shown(host, 10);
        assertTrue(idle.toString(), idle.contains("rd_sayhello_png") || idle.contains("rd_budaoweng_png")
                || idle.contains("rd_taikong_png"));
    }

    @Test
    public void firstRunGuideHighlightsTheButtonsOnce() {
        for (String flag : new String[]{DBUtil.FALG_GUIDE_FINISH, DBUtil.FALG_HOME_OHER_ANIM}) {
            DBUtil.saveGuideToDB(flag);
        }
        bind(account("13900001005", "secret1", "甲"), "PD1002", true);
        Host host = Host.launch();
        host.waitFor("butn_login", 5);
        host.type("phone", "13900001005").type("pwd", "secret1").tap("butn_login");
        for (String step : new String[]{"点这里，随时查看家里的实时画面", "点这里输入文字，让机器人替你说出来",
                "点这里看看机器人都会哪些本领"}) {
            assertTrue(step, host.waitFor(step, 5));
            host.tap(step);
        }
        host.settle(1);
        assertFalse(host.has("点击任意处继续"));
        assertTrue(DBUtil.isHomeGuide());
        assertTrue(shown(host, 0.5).contains("rd_moren_png"));
    }

    @Test
    public void stateIconOpensTheOfflineAndDefenceDialogs() {
        Host host = home("13900001006", "PD1002");
        host.tap("state_flag");
        assertTrue(host.has("已撤防"));
        host.tap("去设置");
        assertEquals(SettingNomalActivity.class, host.settleAndTop(1));
        host.back();

        // the robot goes offline: the server pushes it and the icon follows
        store.setOnline(store.robots.get("PD1002"), false);
        host.settle(2.5);
        assertEquals(R.drawable.icon_offline, icon(host, "state_flag"));
        host.tap("state_flag");
        assertTrue(host.has("机器人已离线"));
        host.back();
        store.setOnline(store.robots.get("PD1002"), true);
        host.settle(2.5);
        assertEquals(R.drawable.icon_chefang, icon(host, "state_flag"));
    }

    @Test
    public void onlyManagersAreOfferedTheDefenceSettings() {
        Store.User manager = account("13900001007", "secret1", "甲");
        bind(manager, "PD1002", true);
        bind(account("13900001008", "secret1", "乙"), "PD1002", false);
        Host host = login("13900001008", "secret1");
        assertTrue(host.waitFor("state_flag", 5));
        host.settle(1);
        host.tap("state_flag");
        assertTrue(host.has("已撤防"));
        assertTrue(host.has("知道了"));
        assertFalse(host.has("去设置"));
    }

    @Test
    public void alarmPlaysFromThePushAndItsNotification() throws Exception {
        Host host = home("13900001009", "PD1002", "PD1003");
        Store.User u = store.userByPhone("13900001009");
        store.message(u, store.robots.get("PD1003"), 1, "客厅传感器报警");
        assertTrue(shown(host, 3).contains("rd_chuanganqi_png"));

        // tapping the notification shows home for the robot that raised it and plays the alarm again
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("客厅传感器报警".equals(String.valueOf(shadowOf(n).getContentText()))) {
                alarm = n;
            }
        }
        alarm.contentIntent.send();
        host.settle(0.5);
        assertEquals("机器人03", host.text("title"));
        assertTrue(shown(host, 3).contains("rd_chuanganqi_png"));

        store.message(u, store.robots.get("PD1003"), 9, "有人移动");
        assertTrue(shown(host, 3).contains("rd_jkdfdt_png"));
    }

    @Test
    public void skillResultPlaysItsAnimationWithTips() {
        Host host = home("13900001010", "PD1002");
        // the skill animations come as packs from the server while on Wi-Fi
        host.waitUntil(() -> new File(com.velritix.family.Base.ANIM_CACHE_DIR, "skill_weather_png").isDirectory(), 10);
        host.tap("skill").tap("天气");
        host.find("back").performClick();
        assertTrue(shown(host, 1.5).contains("skill_weather_png"));
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("试试对我说：“今天天气怎么样？”", host.text("home_tip"));
        // tapping the tip shows the next one
        host.tap("home_tip");
        assertEquals("试试对我说：“明天会下雨吗？”", host.text("home_tip"));
        // the packs' download and unzip progress stays within the full circle
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.velritix.action.receiver.updateSkillDownload".equals(i.getAction())) {
                assertTrue(i.getIntExtra("EXTRA_UPDATE_SKILL_VALUE", 0) <= 360);
            }
        }
    }

    @Test
    public void aRobotWithoutVoiceNotesSaysSo() {
        store.robots.get("PD1003").feature = "";
        Host host = home("13900001013", "PD1002", "PD1003");
        host.tap("layout_title");
        assertTrue(host.waitFor("机器人03", 2)); // the robot strip shows its items one after another
        host.tap("机器人03").back().settle(1);
        host.tap("item_two");
        assertTrue(host.has("这台机器人暂不支持此功能，请先升级机器人"));
    }

    @Test
    public void theOpenMenuClosesFromItsButton() {
        Host host = home("13900001014", "PD1002");
        host.tap("item_menu").settle(1);
        assertFalse(host.has("item_menu"));
        host.tap("item_menu_bg").settle(1);
        assertTrue(host.has("item_menu"));
        assertFalse(host.has("item_menu_bg"));
    }

    // ---- what the user sees and does on the robot ----

    private static int icon(Host host, String id) {
        Drawable d = ((ImageView) host.find(id)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /** The folder of the frame the robot shows, or null. */
    private static String frame(Host host) {
        ViewGroup layout = (ViewGroup) host.top().findViewById(R.id.layout_frame);
        View view = layout == null || layout.getChildCount() == 0 ? null : layout.getChildAt(0);
        if (!(view instanceof ImageView) || !(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        String path = shadowOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromPath();
        return path == null ? null : new File(path).getParentFile().getName();
    }

    /** The folders of the frames shown during about the given time. */
    private static Set<String> shown(Host host, double seconds) {
        Set<String> folders = new LinkedHashSet<String>();
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            String folder = frame(host);
            if (folder != null) {
                folders.add(folder);
            }
            host.settle(0.02);
        } while (System.currentTimeMillis() < end);
        return folders;
    }

    /** A finger taps the robot at this offset (px) from the screen's centre. */
    private static void touch(Host host, int dx, int dy) {
        int x = AppConfig.WINDOW_WIDTH / 2 + dx, y = AppConfig.WINDOW_HEIGHT / 2 + dy;
        host.stroke(x, y, x, y, 0, 50);
    }
}
