package com.velritix.family.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Reminder templates, my reminders, adding and editing one, deleting and switching them. */
public class ReminderTest extends Stage {

    private Store.Robot robot;

    @Before
    public void robot() {
        robot = store.robots.get("PD1002");
    }

    private void remind(String content, String timer) {
        JsonObject r = new JsonObject();
        r.addProperty("id", store.newId());
        r.addProperty("status", 1);
        r.addProperty("content", content);
        r.addProperty("timer", timer);
        robot.reminds.add(r);
    }

    /** Reminders are reached from the alarm skill's page of the skill screen: a tap on one of its tips. */
    private Host reminders() {
        bind(account("13900000021", "secret1", "乙"), "PD1002", true);
        Host host = login("13900000021", "secret1");
        assertTrue(host.waitFor("skill", 5));
        host.tap("skill").tap("闹钟提醒").tap("明天早上七点叫我起床").settle(1);
        assertEquals(TimeReminderActivity.class, host.top().getClass());
        return host;
    }

    @Test
    public void templateOpensTheEditorFilledIn() {
        Host host = reminders();
        assertTrue(host.waitFor("出门记得带钥匙", 2));
        host.tap("出门记得带钥匙");
        assertEquals(EditTimeReminderActivity.class, host.top().getClass());
        assertEquals("添加提醒", host.text("title"));
        assertEquals("出门记得带钥匙", host.text("timereminder_content"));
        assertEquals("08:00", host.text("control_time"));
    }

    @Test
    public void myRemindersAreListed() {
        remind("该吃药了", "21:00");
        remind("起床", "07:30");
        Host host = reminders();
        host.tap("btn_two").settle(1);
        assertTrue(host.has("该吃药了"));
        assertTrue(host.has("21:00"));
        assertTrue(host.has("起床"));
        assertTrue(host.has("butn_right"));
    }

    @Test
    public void reminderIsAddedThenEdited() {
        Host host = reminders();
        host.tap("add_time_reminder");
        assertEquals("08:00", host.text("control_time"));
        host.type("timereminder_content", "  ").tap("butn_confirm");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.remind_content_null), host.toast());
        assertTrue(robot.reminds.isEmpty());

        host.type("timereminder_content", "给花浇水").tap("layout_defence_time");
        host.dragWheel("start_time", 3);
        host.tap("confirm_time").settle(1);
        assertEquals("11:00", host.text("control_time"));
        host.tap("butn_confirm").settle(1);
        assertEquals("保存成功", host.toast());
        assertEquals(1, robot.reminds.size());
        assertEquals("给花浇水", robot.reminds.get(0).get("content").getAsString());
        assertEquals("11:00", robot.reminds.get(0).get("timer").getAsString());

        host.back().tap("btn_two").settle(1);
        host.tap("给花浇水");
        assertEquals("编辑提醒", host.text("title"));
        assertEquals("11:00", host.text("control_time"));
        host.type("timereminder_content", "给阳台的花浇水").tap("butn_confirm").settle(1);
        assertEquals(1, robot.reminds.size());
        assertEquals("给阳台的花浇水", robot.reminds.get(0).get("content").getAsString());
        host.back().settle(1);
        assertTrue(host.has("给阳台的花浇水"));
    }

    @Test
    public void remindersAreSwitchedAndDeletedFromTheList() {
        remind("该吃药了", "21:00");
        remind("起床", "07:30");
        Host host = reminders();
        host.tap("btn_two").settle(1);
        View row = host.find("该吃药了");
        while (row.findViewById(R.id.time_reminder_switch) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.time_reminder_switch).performClick();
        host.settle(1);
        assertEquals(0, robot.reminds.get(0).get("status").getAsInt());

        host.tap("butn_right");
        assertFalse(row.findViewById(R.id.time_reminder_switch).isShown());
        row.findViewById(R.id.check_time_reminder).performClick();
        host.tap("delete_msg").settle(1);
        assertEquals("提醒已删除", host.toast());
        assertEquals(1, robot.reminds.size());
        assertEquals("起床", robot.reminds.get(0).get("content").getAsString());
        assertFalse(host.has("该吃药了"));
        assertTrue(host.has("起床"));
    }
}
