package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;

import org.junit.Test;

import server.Store;

/** A robot's QR code scanned, binding asked for, the set-up mode chosen, an invitation taken. */
public class BindingTest extends Stage {

    @Test
    public void scanningARobotsQrCode() throws Exception {
        Store.User u = account("13900000031", "secret1", "乙");
        Host host = login(u.phone, "secret1");
        assertTrue(host.waitFor("begin_scan_qr", 5));
        host.tap("begin_scan_qr").qr("NOT-A-ROBOT");
        host.waitUntil(() -> "无效二维码，请确认您扫的是否是布丁的二维码".equals(host.toast()), 5);
        assertEquals("无效二维码，请确认您扫的是否是布丁的二维码", host.toast());
        assertEquals(GuideScanQrInfoActivity.class, host.top().getClass());

        host.tap("begin_scan_qr").qr("PD1001");
        assertTrue(host.waitFor("请确认机器人已开机，然后选择添加方式", 5));
        assertEquals(ChooseConfigNetworkModeActivity.class, host.top().getClass());
        assertTrue(host.has("用声波添加机器人"));
    }

    @Test
    public void aRobotWithMembersAsksItsManager() throws Exception {
        Store.User manager = account("13900000032", "secret1", "甲");
        bind(manager, "PD1001", true);
        Store.User u = account("13900000033", "secret2", "乙");
        Host host = login(u.phone, "secret2");
        assertTrue(host.waitFor("begin_scan_qr", 5));
        host.tap("begin_scan_qr").qr("PD1001");
        assertTrue(host.waitFor("config_network_by_wifi", 5));
        host.tap("config_network_by_wifi").tap("butn_send_config");

        assertTrue(host.waitFor("该机器人已被其他账号绑定，请联系管理员邀请您", 5));
        host.tap("我知道了");
        assertEquals(GuideScanQrInfoActivity.class, host.settleAndTop(1));
        assertFalse(store.robots.get("PD1001").members.containsKey(u.id));
        JsonObject asked = manager.messages.get(manager.messages.size() - 1);
        assertEquals(5, asked.get("category").getAsInt());
        assertEquals(u.id, store.bindRequests.get(asked.get("eventId").getAsInt()).get("userId").getAsString());

        AccountUtil.clearCache();
        Host managers = login(manager.phone, "secret1");
        assertTrue(managers.waitFor("乙(13900000033)请求绑定机器人01", 8));
    }

    @Test
    public void changingTheNetworkChoosesTheModeAndWakesTheRobot() throws Exception {
        Store.User u = account("13900000034", "secret1", "甲");
        Store.Robot robot = bind(u, "PD1002", true);
        robot.online = false;
        Host host = login(u.phone, "secret1");
        assertTrue(host.waitFor("butn_left", 5));
        host.tap("butn_left").tap("layout_setting_normal").tap("layout_net_config");
        assertTrue(host.has("请选择更换网络的方式"));

        // an offline robot is not reached (-321) and the set-up goes on
        host.tap("config_network_by_soundwave").settle(0.5);
        assertEquals("更换网络", host.text("title"));
        assertTrue(commands(robot, "VoiceServer/startSoundWaveMode").isEmpty());
        host.back();
        robot.online = true;
        host.tap("config_network_by_soundwave");
        host.waitUntil(() -> !commands(robot, "VoiceServer/startSoundWaveMode").isEmpty(), 5);
        assertFalse(commands(robot, "VoiceServer/startSoundWaveMode").isEmpty());
    }

    @Test
    public void anInvitationTakesTheUserHome() throws Exception {
        Store.User manager = account("13900000035", "secret1", "甲");
        Store.Robot robot = bind(manager, "PD1003", true);
        Store.User u = account("13900000036", "secret2", "乙");
        Host host = login(u.phone, "secret2");
        assertTrue(host.waitFor("begin_scan_qr", 5));

        JsonObject invite = new JsonObject();
        invite.addProperty("mainctl", "PD1003");
        invite.addProperty("phone", u.phone);
        fromOtherPhone(manager, "/mainctrls/mcbind", "invite", invite);

        assertTrue(host.waitFor(robot.name, 8));
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(AccountUtil.containsMaster("PD1003"));
    }

    @Test
    public void alreadyBoundAnswers() throws Exception {
        Store.User manager = account("13900000037", "secret1", "甲");
        bind(manager, "PD1002", true);
        Store.User u = account("13900000038", "secret2", "乙");
        bind(u, "PD1001", true);
        Host host = login(u.phone, "secret2");
        assertTrue(host.waitFor("butn_left", 5));

        // a set-up robot with members is refused at the scan; a user with robots stays where he was
        host.tap("butn_left");
        IntentUtil.startGuideScanQrInfoActivity(host.top(), 1); // the robot list's "+"
        host.settle(2);
        host.tap("begin_scan_qr").qr("PD1002");
        assertTrue(host.waitFor("该机器人已被其他账号绑定，请联系管理员邀请您", 5));
        host.tap("我知道了");
        assertEquals(SettingActivity.class, host.settleAndTop(1));
        assertTrue(store.bindRequests.isEmpty());

        // a robot the user has already: -314, the same answer
        ConfigNetworkHelper.getInstance().requestBindMaster(host.top(), "PD1001", 1);
        assertTrue(host.waitFor("该机器人已被其他账号绑定，请联系管理员邀请您", 3));
        host.tap("我知道了");
        assertEquals(SettingActivity.class, host.settleAndTop(1));
    }
}
