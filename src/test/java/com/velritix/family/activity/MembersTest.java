package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;

import org.junit.Test;

import server.Store;

/** The family of the current robot, invite, rename, hand over the manager role, remove. */
public class MembersTest extends Stage {

    private Store.User a;
    private Store.User b;
    private Store.User c;

    /** 甲 manages PD1002 with 乙 and 丙 as members. */
    private Store.Robot family() {
        a = account("13900000001", "secret1", "甲");
        b = account("13900000002", "secret2", "乙");
        c = account("13900000003", "secret3", "丙");
        bind(a, "PD1002", true);
        bind(b, "PD1002", false);
        return bind(c, "PD1002", false);
    }

    /** Logs in and opens Setting → member manager. */
    private Host members(String phone, String password) {
        Host host = login(phone, password);
        host.waitFor("butn_left", 5);
        host.tap("butn_left").tap("layout_member_manager");
        return host;
    }

    /** The tiles in order: the name, "*" for the manager badge, "(我)" for the own tile; "+" for the invite tile. */
    private static String tiles(Host host) {
        StringBuilder sb = new StringBuilder();
        collect(host.top().findViewById(R.id.layout_member), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getId() == R.id.layout_item) {
            sb.append(((TextView) v.findViewById(R.id.user_name)).getText());
            sb.append(v.findViewById(R.id.manager).getVisibility() == View.VISIBLE ? "*" : "");
            sb.append(v.findViewById(R.id.myself).getVisibility() == View.VISIBLE ? "(我)" : "").append(' ');
        } else if (v instanceof TextView && "+".contentEquals(((TextView) v).getText())) {
            sb.append("+ ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps a member tile, then a row of the member sheet (it slides out before it acts). */
    private static Host sheet(Host host, String member, String row) {
        host.tap(member).tap(row);
        host.settle(0.6);
        return host;
    }

    @Test
    public void listsTheFamilyOwnTileFirstThenTheManager() {
        family();
        Host host = members("13900000003", "secret3");
        assertEquals("丙(我) 甲* 乙", tiles(host));
    }

    @Test
    public void invitesARegisteredPhoneAndTextsAnUnregisteredOne() {
        a = account("13900000001", "secret1", "甲");
        b = account("13900000002", "secret2", "乙");
        Store.Robot robot = bind(a, "PD1002", true);
        Host host = members("13900000001", "secret1");
        assertEquals("甲*(我) +", tiles(host));
        host.tap("+").type("phone", "13900000002").tap("confirm").tap("确定");
        host.settle(1.5);
        assertTrue(robot.members.containsKey(b.id));
        assertEquals(67, b.messages.get(0).get("category").getAsInt());
        assertEquals("甲*(我) 乙 +", tiles(host));

        host.tap("+").type("phone", "13812345678").tap("confirm").tap("确定");
        host.settle(0.5);
        assertEquals("对方还没有注册，请发短信邀请", host.toast());
        Intent sms = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals("smsto:13812345678", sms.getDataString());
        assertEquals(host.top().getString(R.string.invite_content), sms.getStringExtra("sms_body"));
        assertEquals(2, robot.members.size());
    }

    @Test
    public void renamesSelfAndAnotherMember() {
        Store.Robot robot = family();
        Host host = members("13900000001", "secret1");
        sheet(host, "乙", "change_name").type("input_text", "小乙").tap("confirm");
        host.settle(1);
        assertEquals("小乙", robot.members.get(b.id).remark);
        assertEquals("甲*(我) 小乙 丙 +", tiles(host));

        sheet(host, "甲", "change_name").type("input_text", "阿甲").tap("confirm");
        host.settle(1);
        assertEquals("阿甲", a.name);
        assertEquals("阿甲*(我) 小乙 丙 +", tiles(host));
    }

    @Test
    public void renameRefusesEmptyUnchangedAndShortNames() {
        Store.Robot robot = family();
        Host host = members("13900000001", "secret1");
        sheet(host, "乙", "change_name").type("input_text", "  ").tap("confirm");
        host.settle(0.6);
        assertEquals("名字不能为空", host.toast());

        sheet(host, "乙", "change_name").type("input_text", "乙").tap("confirm");
        host.settle(1);
        assertNull(robot.members.get(b.id).remark);

        sheet(host, "乙", "change_name").type("input_text", "小").tap("confirm");
        host.settle(1);
        assertEquals("名字至少需要2个字", host.toast());
        sheet(host, "甲", "change_name").type("input_text", "阿").tap("confirm");
        host.settle(1);
        assertEquals("名字至少需要2个字", host.toast());
        assertEquals("甲", a.name);
    }

    @Test
    public void handsTheManagerRoleOver() {
        Store.Robot robot = family();
        Host host = members("13900000001", "secret1");
        sheet(host, "乙", "change_manager").tap("确定");
        host.settle(1);
        assertTrue(robot.members.get(b.id).manager);
        assertFalse(robot.members.get(a.id).manager);
        assertEquals("管理员已转让", host.toast());
        assertEquals("甲(我) 乙* 丙", tiles(host));
    }

    @Test
    public void removesAMember() {
        Store.Robot robot = family();
        Host host = members("13900000001", "secret1");
        sheet(host, "丙", "delete_mem").tap("确定");
        host.settle(1);
        assertFalse(robot.members.containsKey(c.id));
        assertEquals(71, c.messages.get(0).get("category").getAsInt());
        assertEquals("甲*(我) 乙 +", tiles(host));
    }

    @Test
    public void aMemberAlreadyGoneIsDroppedFromTheList() {
        Store.Robot robot = family();
        Host host = members("13900000001", "secret1");
        robot.members.remove(b.id);
        robot.members.remove(c.id);

        sheet(host, "乙", "change_manager").tap("确定");
        host.settle(1);
        assertEquals("该成员已不在这个家庭中", host.toast());
        assertEquals("甲*(我) 丙 +", tiles(host));

        sheet(host, "丙", "delete_mem").tap("确定");
        host.settle(1);
        assertEquals("甲*(我) +", tiles(host));
        assertEquals(MemberManagerActivity.class, host.top().getClass());
        assertTrue(robot.members.get(a.id).manager);
    }

    @Test
    public void aMemberNoLongerBoundIsToldSoAndSentHome() {
        Store.Robot robot = family();
        Host host = login("13900000002", "secret2");
        host.waitFor("butn_left", 5);
        robot.members.remove(b.id);
        host.tap("butn_left");
        assertTrue(host.waitFor("您没有绑定此布丁", 5));
        host.tap("确定");
        host.settle(1);
        assertEquals(HomeActivity.class, host.top().getClass());
    }
}
