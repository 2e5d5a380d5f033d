package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.view.ComboSeekBar;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.Store;

/** The robot's settings, about, help and agreement pages; robot commands. */
public class RobotSettingsTest extends Stage {

    /** The manager of the robot(s) signs in and opens the robot settings from the menu. */
    private Host settings(String phone, String... mcids) {
        Store.User u = account(phone, "secret1", "甲");
        for (String mcid : mcids) {
            bind(u, mcid, true);
        }
        return open(login(phone, "secret1"));
    }

    private static Host open(Host host) {
        assertTrue(host.waitFor("state_flag", 5));
        host.settle(0.5);
        host.tap("butn_left").tap("layout_setting_normal");
        assertTrue(host.waitFor("master_name", 3));
        host.settle(0.5);
        return host;
    }

    @Test
    public void showsTheRobotSettingsAfterRefreshingThem() {
        Store.Robot robot = store.robots.get("PD1002");
        Store.User u = account("13900002001", "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = login("13900002001", "secret1");
        assertTrue(host.waitFor("state_flag", 5));
        // changed on the robot's side meanwhile: the screen refreshes its details
        robot.name = "客厅布丁";
        robot.wifissid = "HomeWiFi";
        robot.volume = 3;
        robot.chatLevel = 10;
        robot.insurance = 2;
        JsonObject sensor = new JsonObject();
        sensor.addProperty("id", "S1");
        sensor.addProperty("name", "门口");
        sensor.addProperty("deviceType", 4);
        robot.devices.add(sensor);
        open(host).settle(1);
        assertEquals("客厅布丁", host.text("master_name"));
        assertEquals("ID：PD1002", host.text("master_id"));
        assertEquals("HomeWiFi", host.text("master_wifi"));
        assertEquals(3, ((ComboSeekBar) host.find("seek_volume")).getSelection());
        assertEquals("逗比", host.text("master_character"));
        assertEquals("已添加1个传感器", host.text("master_sensor"));
        assertEquals("保单已生效", host.text("user_secure"));
    }

    @Test
    public void membersOnlyReadTheManagersControls() {
        bind(account("13900002002", "secret1", "甲"), "PD1002", true);
        bind(account("13900002003", "secret1", "乙"), "PD1002", false);
        store.robots.get("PD1002").userEnterRemind = 1;
        Host host = open(login("13900002003", "secret1"));
        for (String control : new String[]{"switch_control_defence", "switch_user_enter_remind", "switch_memory_exe"}) {
            assertFalse(control, host.has(control));
        }
        assertEquals("已关闭", host.text("text_control_defence"));
        assertEquals("已开启", host.text("text_user_enter_remind"));
        // a finger on the name row does nothing
        tapAt(host, "layout_master_name", 0.5f);
        assertFalse(host.has("input"));


        // the manager, signed in on the same phone instead, has them
        AccountUtil.clearCache();
        host = open(login("13900002002", "secret1"));
        assertTrue(host.has("switch_control_defence"));
        assertFalse(host.has("text_control_defence"));
    }

    @Test
    public void renamesTheRobot() {
        Host host = settings("13900002004", "PD1002");
        host.tap("layout_master_name").type("input", "客厅布丁").tap("confirm").settle(0.5);
        assertEquals("客厅布丁", host.text("master_name"));
        assertEquals("客厅布丁", store.robots.get("PD1002").name);
        host.back().back();
        assertEquals("客厅布丁", host.text("title"));
    }

    @Test
    public void renamingNeedsTwoCharacters() {
        Host host = settings("13900002005", "PD1002");
        host.tap("layout_master_name").type("input", "  ").tap("confirm");
        assertEquals("名字不能为空", host.toast());
        host.tap("layout_master_name").type("input", "客").tap("confirm").settle(0.5);
        assertEquals("名字至少需要2个字", host.toast());
        assertEquals("机器人02", store.robots.get("PD1002").name);
        assertEquals("机器人02", host.text("master_name"));
    }

    @Test
    public void setsTheVolumeInFiveSteps() {
        Host host = settings("13900002006", "PD1002");
        tapAt(host, "seek_volume", 1f);
        assertEquals("修改成功", host.toast());
        assertEquals(4, store.robots.get("PD1002").volume);
        tapAt(host, "seek_volume", 0.3f);
        assertEquals(1, store.robots.get("PD1002").volume);
        assertEquals(1, AccountUtil.getCurrentMaster().getVolume());
    }

    @Test
    public void restartsTheRobot() {
        Host host = settings("13900002007", "PD1002");
        host.tap("重启机器人").tap("confirm").settle(0.5);
        assertEquals("重启指令已发送", host.toast());
        JsonObject command = store.robots.get("PD1002").commands.get(0);
        assertEquals("DeviceManager/Shutdown", command.get("action").getAsString());
        assertEquals("true", command.get("restart").getAsString());
    }

    @Test
    public void robotCommandsFailWhileTheRobotIsOffline() {
        Host host = settings("13900002008", "PD1002");
        Store.Robot robot = store.robots.get("PD1002");
        robot.online = false;
        tapAt(host, "seek_volume", 1f);
        assertEquals(" 布丁不在线，请确认布丁是否开机", host.toast());
        host.tap("重启机器人").tap("confirm").settle(0.5);
        assertEquals("重启机器人失败", host.toast());
        assertEquals(2, robot.volume);
        assertEquals(2, AccountUtil.getCurrentMaster().getVolume());
        assertTrue(robot.commands.isEmpty());
    }

    @Test
    public void unbindingHandsTheManagerRoleOnFirst() {
        Store.User member = account("13900002010", "secret1", "乙");
        bind(member, "PD1002", false);
        Host host = settings("13900002009", "PD1002");
        host.tap("解除绑定");
        host.tap("confirm");
        assertEquals("请先选择一位新的管理员", host.toast());
        host.tap("乙").tap("confirm").settle(1);
        Store.Robot robot = store.robots.get("PD1002");
        assertTrue(robot.members.get(member.id).manager);
        assertEquals(1, robot.members.size());
        // it was the last robot: binding one starts over
        assertEquals(GuideScanQrInfoActivity.class, host.settleAndTop(0.5));
    }

    @Test
    public void unbindingOneOfTwoRobotsKeepsTheOther() {
        Host host = settings("13900002011", "PD1002", "PD1003");
        host.tap("解除绑定").tap("confirm").settle(1);
        assertTrue(store.robots.get("PD1002").members.isEmpty());
        assertEquals(SettingActivity.class, host.top().getClass());
        assertEquals("共1台设备", host.text("device_count"));
        host.back();
        assertEquals("机器人03", host.text("title"));
    }

    @Test
    public void memoryExtensionSwitchIsKeptOnThePhone() {
        Host host = settings("13900002012", "PD1002");
        host.tap("switch_memory_exe");
        assertTrue(host.find("switch_memory_exe").isSelected());
        assertEquals(1, AccountUtil.getCurrentMaster().getMemeryExtends());
        host.tap("switch_memory_exe");
        assertFalse(host.find("switch_memory_exe").isSelected());
        assertEquals(0, AccountUtil.getCurrentMaster().getMemeryExtends());
        assertTrue(store.robots.get("PD1002").commands.isEmpty());
    }

    @Test
    public void aboutShowsTheAppAndRobotVersions() {
        Host host = settings("13900002013", "PD1002");
        host.tap("版本信息");
        assertTrue(host.waitFor("master_mcu", 3));
        host.settle(0.5);
        assertEquals("1.0.0.1233", host.text("app_version"));
        assertEquals("1.2.2", host.text("master_version"));
        assertEquals("2.1.0", host.text("master_app_version"));
        assertEquals("0.9", host.text("master_mcu"));
        assertFalse(host.text("master_imei").isEmpty());
    }

    @Test
    public void helpPagesAndSavingTheQrPicture() {
        bind(account("13900002014", "secret1", "甲"), "PD1002", true);
        Host host = login("13900002014", "secret1");
        assertTrue(host.waitFor("state_flag", 5));
        host.tap("skill").tap("help");
        host.tap("help_use_illustrate");
        assertEquals(HelpUseIllustrateActivity.class, host.top().getClass());
        host.back();
        host.tap("help_question");
        assertEquals(HelpQuetionActivity.class, host.top().getClass());
        assertFalse(host.has("help_how_stop_content"));
        host.tap("怎样让机器人停下来？");
        assertTrue(host.has("help_how_stop_content"));
        host.back();

        host.longTap("qr_weixin").tap("保存图片");
        assertEquals("图片已保存", host.toast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pudding/pudding_weixin_qr.png").length() > 0);
    }

    @Test
    public void agreementPagesComeFromTheServer() throws Exception {
        Host host = settings("13900002015", "PD1002");
        host.tap("layout_choose_character").tap("declare");
        assertEquals(AgreementActivity.class, host.top().getClass());
        assertEquals("免责声明", host.text("title"));
        String url = shadowOf((WebView) host.find("web_view")).getLastLoadedUrl();
        assertEquals(SERVER.base() + "/static/disposition.html", url);
        InputStream page = new URL(url).openStream();
        String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
        page.close();
        assertTrue(html, html.contains("免责声明"));
    }

    // ---- helpers ----

    /** A finger taps the view at this fraction of its width, through the window. */
    private static void tapAt(Host host, String id, float fraction) {
        View v = host.find(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + (v.getWidth() - 1) * fraction, y = at[1] + v.getHeight() / 2f;
        host.stroke(x, y, x, y, 0, 50).settle(0.6);
    }
}
