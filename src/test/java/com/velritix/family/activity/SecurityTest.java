package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;
import com.velritix.family.util.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import server.Store;

/** Auto defence and its time window, motion detection, arrival reminder, sensors, insurance. */
public class SecurityTest extends Stage {

    private Store.Robot robot;

    @Before
    public void robot() {
        robot = store.robots.get("PD1002");
    }

    /** The manager of PD1002 on the robot's settings screen. */
    private Host settings() {
        bind(account("13900000031", "secret1", "丙"), "PD1002", true);
        Host host = login("13900000031", "secret1");
        assertTrue(host.waitFor("skill", 5));
        host.tap("butn_left").tap("layout_setting_normal");
        return host;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void autoDefenceTurnsOnAndOff() {
        Host host = settings();
        assertFalse(host.has("layout_defence_time"));
        host.tap("switch_control_defence").settle(0.5);
        assertEquals(text(R.string.start_control_deefence_succ), host.toast());
        assertTrue(robot.autoDenfense);
        assertTrue(host.find("switch_control_defence").isSelected());
        assertEquals("22:00~07:00", host.text("control_time"));

        host.tap("switch_control_defence").settle(0.5);
        assertFalse(robot.autoDenfense);
        assertFalse(host.has("layout_defence_time"));
        assertFalse(AccountUtil.getCurrentMaster().isDefense());
    }

    private static String hour(int h) {
        return String.format("%02d:00", (h + 24) % 24);
    }

    @Test
    public void defenceWindowIsPickedAndDecidesTheDefenceState() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        robot.autoDenfense = true;
        robot.guardStart = hour(now + 1);
        robot.guardEnd = hour(now + 3);
        Host host = settings();
        assertEquals(hour(now + 1) + "~" + hour(now + 3), host.text("control_time"));

        // the window as it is: later today, so no defence now
        host.tap("layout_defence_time").tap("confirm_time").settle(1);
        assertEquals(text(R.string.update_security_time_succ), host.toast());
        assertFalse(AccountUtil.getCurrentMaster().isDefense());

        // three hours earlier start: the window holds now (also across midnight)
        host.tap("layout_defence_time");
        host.dragWheel("start_time", -3);
        host.tap("confirm_time").settle(1);
        assertEquals(hour(now - 2), robot.guardStart);
        assertEquals(hour(now + 3), robot.guardEnd);
        assertEquals(hour(now - 2) + "~" + hour(now + 3), host.text("control_time"));
        assertTrue(AccountUtil.getCurrentMaster().isDefense());
    }

    @Test
    public void motionDetectionTurnsOn() {
        Host host = settings();
        host.tap("switch_move_dete").settle(0.5);
        assertEquals(1, robot.moveDetection);
        assertTrue(host.find("switch_move_dete").isSelected());
        assertEquals(1, AccountUtil.getCurrentMaster().getMoveDetection());
    }

    @Test
    public void arrivalReminderTurnsOnAndOff() {
        Host host = settings();
        host.tap("switch_user_enter_remind").settle(0.5);
        assertEquals(1, robot.userEnterRemind);
        assertTrue(host.find("switch_user_enter_remind").isSelected());
        host.tap("switch_user_enter_remind").settle(0.5);
        assertEquals(0, robot.userEnterRemind);
        assertFalse(host.find("switch_user_enter_remind").isSelected());
    }

    @Test
    public void robotOfflineLeavesTheSwitchesAsTheyWere() {
        Host host = settings();
        robot.online = false;
        host.tap("switch_move_dete").settle(0.5);
        assertEquals(" 布丁不在线，请确认布丁是否开机", host.toast());
        host.tap("switch_user_enter_remind").settle(0.5);
        assertEquals(" 布丁不在线，请确认布丁是否开机", host.toast());
        assertFalse(host.find("switch_move_dete").isSelected());
        assertFalse(host.find("switch_user_enter_remind").isSelected());
        assertEquals(0, AccountUtil.getCurrentMaster().getMoveDetection());
    }

    @Test
    public void sensorIsPairedWhenTheRobotReportsIt() {
        Host host = settings();
        host.tap("layout_sensor_setting").tap("add_device");
        assertTrue(host.waitFor("添加成功", 5));
        assertEquals(1, robot.devices.size());
        host.back();
        assertTrue(host.waitFor("传感器1", 3));
        host.back();
        assertEquals("已添加1个传感器", host.text("master_sensor"));
    }

    @Test
    public void sensorIsRenamedAndDeleted() {
        JsonObject device = new JsonObject();
        device.addProperty("id", "S77");
        device.addProperty("name", "传感器1");
        device.addProperty("deviceType", 4);
        device.addProperty("eventtm", "");
        device.addProperty("power", 3);
        device.addProperty("mainctl", "PD1002");
        robot.devices.add(device);
        Host host = settings();
        host.tap("layout_sensor_setting").tap("传感器1").tap("change_device_name");
        host.tap("大门").tap("confirm").settle(0.5);
        assertEquals("大门", robot.devices.get(0).get("name").getAsString());
        assertTrue(host.has("大门"));

        host.tap("大门").tap("delete_device").tap("confirm").settle(0.5);
        assertTrue(robot.devices.isEmpty());
        assertFalse(host.has("大门"));
    }

    @Test
    public void aSensorWithoutPowerSaysSo() {
        JsonObject device = new JsonObject();
        device.addProperty("id", "S78");
        device.addProperty("name", "传感器1");
        device.addProperty("deviceType", 4);
        device.addProperty("eventtm", "");
        device.addProperty("power", 0);
        device.addProperty("mainctl", "PD1002");
        robot.devices.add(device);
        Host host = settings();
        host.tap("layout_sensor_setting");
        assertTrue(host.has("传感器1"));
        assertTrue(host.has("电量耗尽"));
    }

    /** From the settings screen to a filled-in application form. */
    private Host form() {
        Host host = settings();
        host.tap("layout_secure");
        host.tap("check_secure").tap("btn_next"); // the terms box starts ticked; unticked, no way on
        assertEquals("请先阅读并同意用户协议与服务条款", host.toast());
        host.tap("check_secure").tap("btn_next");
        host.type("secure_name", "张三").type("secure_paper_num", "11010519491231002x")
                .type("secure_phone_num", "13900000031");
        host.tap("layout_secure_location").tap("confirm_time").settle(1);
        host.tap("secure_address_tv").tap("confirm");
        host.type("secure_address", "长安街1号").type("secure_postalcode", "100010");
        return host;
    }

    @Test
    public void insuranceIsAppliedForAndThenPending() {
        Host host = form();
        host.tap("btn_preview");
        assertEquals("11010519491231002X", host.text("secure_paper_num"));
        assertEquals("北京市东城区", host.text("secure_location"));
        host.tap("btn_create").tap("confirm").settle(1);
        assertTrue(host.has("btn_finish"));
        assertEquals(0, robot.insurance);
        JsonObject form = robot.insuranceForm;
        assertEquals("张三", form.get("name").getAsString());
        assertEquals("身份证", form.get("idtype").getAsString());
        assertEquals("11010519491231002X", form.get("idno").getAsString());
        assertEquals("北京市", form.get("province").getAsString());
        assertEquals("东城区", form.get("city").getAsString());
        assertEquals("100010", form.get("zipcode").getAsString());

        host.tap("btn_finish");
        assertEquals("正在审核", host.text("user_secure"));
        host.tap("layout_secure").settle(1);
        assertTrue(host.has("btn_finish"));
    }

    @Test
    public void insuranceFormChecksIdNumberPhoneAndPostcode() {
        Host host = form();
        String[][] wrong = {
                {"secure_paper_num", "110105194912310021", text(R.string.scure_paper_num_error)},
                {"secure_phone_num", "23900000031", text(R.string.login_check_phone_empty)},
                {"secure_phone_num", "1390000003", text(R.string.login_check_phone_empty)},
                {"secure_postalcode", "10001", text(R.string.scure_postalcode_error)},
        };
        for (String[] c : wrong) {
            String right = host.text(c[0]);
            host.type(c[0], c[1]).tap("btn_preview");
            assertEquals(c[0], c[2], host.toast());
            assertTrue(host.has("btn_preview"));
            host.type(c[0], right);
        }
        host.tap("btn_preview");
        assertTrue(host.has("btn_create"));
        assertEquals(-1, robot.insurance);
    }
}
