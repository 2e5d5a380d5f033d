package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordatra.commonapi.secure.MD5Util;
import com.velritix.family.AppConfig;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.model.GetConfigWifiResultReq;
import com.velritix.family.model.GetConfigWifiResultRsp;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.ADBSocketUtil;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import server.RobotPeer;
import server.Store;

/** The robot's Wi-Fi set up through the server, over adb and by sound; a robot's Wi-Fi changed; nearby networks. */
public class ConfigNetworkTest extends Stage {

    private RobotPeer tethered;

    @After
    public void unplug() throws Exception {
        if (tethered != null) {
            tethered.close();
        }
        ADBSocketUtil.stopServerSocket();
    }

    @Test
    public void wifiGoesThroughTheServer() throws Exception {
        Store.User u = account("13900000021", "secret1", "甲");
        Host host = scanned(u, "PD1001");
        host.tap("config_network_by_wifi");
        assertEquals("HomeWiFi", host.text("name"));
        host.type("pwd", "secret#9").tap("butn_send_config");

        assertTrue(host.waitFor("sure", 5));
        JsonObject setwifi = commands(store.robots.get("PD1001"), "setwifi").get(0);
        assertEquals("HomeWiFi", setwifi.get("name").getAsString());
        assertEquals("secret#9", setwifi.get("passwd").getAsString());
        assertEquals("02:00:00:00:01:00", setwifi.get("mac").getAsString());
        assertTrue(setwifi.get("from").getAsString().matches("[0-9a-f]{16}"));
        Store.Robot robot = store.robots.get("PD1001");
        assertTrue(robot.inited);
        assertEquals("HomeWiFi", robot.wifissid);
        assertTrue(robot.members.get(u.id).manager);
        host.tap("sure");
        assertEquals(HomeActivity.class, host.settleAndTop(2));
        assertTrue(host.has(robot.name));
    }

    @Test
    public void tetheredRobotTakesWifiOverAdb() throws Exception {
        Store.User u = account("13900000022", "secret1", "甲");
        final Host host = login("13900000022", "secret1");
        tethered = new RobotPeer(SERVER, "PD1001", AppConfig.JUAN_ADB_SOCKET_PORT, new RobotPeer.Adb() {
            @Override
            public void startService(String component, Map<String, Object> extras) {
                Intent intent = new Intent().setComponent(ComponentName.unflattenFromString(component));
                for (Map.Entry<String, Object> e : extras.entrySet()) {
                    if (e.getValue() instanceof Boolean) {
                        intent.putExtra(e.getKey(), (Boolean) e.getValue());
                    } else {
                        intent.putExtra(e.getKey(), (String) e.getValue());
                    }
                }
                host.startService(intent);
            }
        });
        tethered.start();
        host.settle(1);
        assertEquals("正在连接机器人", host.toast());
        assertEquals("PD1001", AppConfig.adbMasterId);
        host.tap("begin_scan_qr").qr("PD1001");
        assertTrue(host.waitFor("config_network_by_wifi", 5));
        host.tap("config_network_by_wifi").type("pwd", "secret9").tap("butn_send_config");

        assertTrue(host.waitFor("sure", 5));
        JsonObject line = null;
        for (String each : tethered.lines) {
            if (each.startsWith("{")) {
                line = JsonParser.parseString(each).getAsJsonObject();
            }
        }
        assertEquals("PD1001", line.get("deviceID").getAsString());
        assertEquals("HomeWiFi", line.get("ssid").getAsString());
        assertEquals("secret9", line.get("wifiPassword").getAsString());
        assertTrue(line.get("from").getAsString().matches("[0-9a-f]{16}"));
        assertTrue(commands(store.robots.get("PD1001"), "setwifi").isEmpty());
        Store.Robot robot = store.robots.get("PD1001");
        assertEquals("HomeWiFi", robot.wifissid);
        assertTrue(robot.members.get(u.id).manager);
    }

    @Test
    public void wifiGoesBySound() throws Exception {
        Store.User u = account("13900000023", "secret1", "甲");
        Host host = scanned(u, "PD1001");
        host.tap("config_network_by_soundwave").type("pwd", "pw#1").tap("butn_send_config");
        host.tap("has_heard_master_voice_reminde");
        assertTrue(host.waitFor("点击发送声波", 5));
        host.tap("send_soudwave");

        assertTrue(host.waitFor("sure", 10));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmpWavFileName.wav").length() > 44);
        // the progress screen polled for the session id of the sound
        assertTrue(store.wifiResults.keySet().iterator().next().matches("[0-9a-f]{16}"));
        Store.Robot robot = store.robots.get("PD1001");
        assertTrue(robot.inited);
        assertTrue(robot.members.get(u.id).manager);
    }

    @Test
    public void changingARobotsWifi() throws Exception {
        Store.User u = account("13900000024", "secret1", "甲");
        Store.Robot robot = bind(u, "PD1002", true);
        robot.feature = "voice_note_v1";
        robot.wifissid = "HomeWiFi";
        Host host = login("13900000024", "secret1");
        assertTrue(host.waitFor("butn_left", 5));
        host.tap("butn_left").tap("layout_setting_normal").tap("layout_net_config");
        assertEquals("更换网络", host.text("title"));
        host.type("name", "OfficeWiFi").type("pwd", "office1").tap("butn_send_config");

        assertTrue(host.waitFor("网络配置成功", 5));
        assertEquals(SettingNomalActivity.class, host.settleAndTop(3));
        assertTrue(host.has("OfficeWiFi"));
        assertEquals("OfficeWiFi", robot.wifissid);
        assertEquals("OfficeWiFi", AccountUtil.getMasterById("PD1002").getWifissid());
    }

    @Test
    public void pickingANearbyNetwork() throws Exception {
        Store.User u = account("13900000025", "secret1", "甲");
        Host host = scanned(u, "PD1001");
        host.wifiInRange("OfficeWiFi", "02:00:00:00:03:00");
        host.tap("config_network_by_wifi").settle(0.5);
        host.tap("change_wifi").tap("OfficeWiFi").tap("confirm");
        assertEquals("OfficeWiFi", host.text("name"));
        host.tap("butn_send_config");

        assertTrue(host.waitFor("sure", 5));
        JsonObject setwifi = commands(store.robots.get("PD1001"), "setwifi").get(0);
        assertEquals("OfficeWiFi", setwifi.get("name").getAsString());
        assertEquals("02:00:00:00:03:00", setwifi.get("mac").getAsString());
    }

    @Test
    public void sessionIdIsTheDigestOfUserAndTime() {
        AccountUtil.setLoginData(JsonUtil.getObject("{\"userId\":\"1042\"}", LoginData.class));
        long before = System.currentTimeMillis();
        String id = ConfigNetworkHelper.getInstance().getConfigNetworkSessionId();
        long after = System.currentTimeMillis();

        boolean found = false;
        for (long t = before; t <= after; t++) {
            found |= MD5Util.md5("1042" + t).substring(0, 16).equals(id);
        }
        assertTrue(id, found);
    }

    @Test
    public void soundwaveTextEscapesItsSeparators() {
        ConfigNetworkHelper helper = ConfigNetworkHelper.getInstance();
        assertEquals("v1#Home\\#2#a\\\\b#0123456789abcdef##",
                helper.generateSoundwaveStr("Home#2", "a\\b", "0123456789abcdef", "", ""));
        assertEquals("v1#####", helper.generateSoundwaveStr(null, null, null, null, null));
    }

    @Test
    public void resultPollingEndsAtTheFirstAnswerOrAfter24Tries() throws Exception {
        account("13900000026", "secret1", "甲");
        login("13900000026", "secret1").settle(2);
        ConfigNetworkHelper helper = ConfigNetworkHelper.getInstance();
        RPCHelper rpc = RPCHelper.getInstance(RuntimeEnvironment.getApplication());

        // nothing reported: 24 tries, 5 s apart
        long start = SystemClock.uptimeMillis();
        assertNull(helper.getWifiConfigResult(rpc, request("0000000000000001")));
        assertEquals(24 * 5000, SystemClock.uptimeMillis() - start);

        // the robot reported a failure: the first answer ends polling, and it is no success
        JsonObject failed = new JsonObject();
        failed.addProperty("result", "fail");
        store.wifiResults.put("0000000000000002", failed);
        start = SystemClock.uptimeMillis();
        GetConfigWifiResultRsp answer = helper.getWifiConfigResult(rpc, request("0000000000000002"));
        assertEquals(0, SystemClock.uptimeMillis() - start);
        assertFalse(helper.isConfigWifiSuccess(answer));

        JsonObject joined = new JsonObject();
        joined.addProperty("result", "success");
        joined.addProperty("mainctl", "PD1001");
        store.wifiResults.put("0000000000000003", joined);
        answer = helper.getWifiConfigResult(rpc, request("0000000000000003"));
        assertTrue(helper.isConfigWifiSuccess(answer));
        assertEquals("PD1001", answer.getData().getMainctl());
    }

    private static GetConfigWifiResultReq request(String from) {
        GetConfigWifiResultReq req = new GetConfigWifiResultReq();
        req.setFrom(from);
        return req;
    }

    /** Logged in with no robot, the robot's QR code scanned. */
    private Host scanned(Store.User u, String qr) throws Exception {
        Host host = login(u.phone, "secret1");
        assertTrue(host.waitFor("begin_scan_qr", 5));
        host.tap("begin_scan_qr").qr(qr);
        assertTrue(host.waitFor("config_network_by_wifi", 5));
        return host;
    }

}
