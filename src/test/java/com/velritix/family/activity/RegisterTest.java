package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.SerialUtil;
import com.velritix.family.util.SharedPreferencesUtil;

import org.junit.Test;

import server.Store;

/** Register with phone and nickname, then SMS code and password. */
public class RegisterTest extends Stage {

    private static final String PHONE = "13912345678";

    /** From the login screen to the register screen, phone typed. */
    private Host register(String phone) {
        SharedPreferencesUtil.setDownloadDialogShow(true);
        Host host = launch();
        host.waitFor("to_regist", 3);
        host.tap("to_regist").type("phone", phone).settle(0.5);
        return host;
    }

    private Host nickname(Host host, String name) {
        host.tap("layout_name").type("input_text", name).tap("confirm").settle(0.7);
        return host;
    }

    /** The text of a view of the screen (under any dialog). */
    private String text(Host host, String id) {
        Activity a = host.top();
        TextView v = (TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        return v.getText().toString();
    }

    @Test
    public void registersAndLandsOnTheQrGuide() {
        Host host = nickname(register(PHONE), " 小明 ");
        assertEquals("139 1234 5678", text(host, "phone"));
        assertEquals("小明", text(host, "name"));
        host.tap("butn_login").settle(0.5);
        assertEquals(RegisterInputVCodeActivity.class, host.top().getClass());
        String code = store.codes.get(PHONE + "|regist-phone");
        assertNotNull("code sent by SMS", code);

        host.type("input_vcode", code).type("pwd", "secret1").tap("butn_finish");
        assertTrue(host.waitFor("注册成功", 2));
        host.settle(5.5);
        assertEquals(GuideScanQrInfoActivity.class, host.top().getClass());

        Store.User u = store.userByPhone(PHONE);
        assertEquals("小明", u.name);
        assertEquals(PasswordUtil.getJuanPassword("secret1"), u.passwd);
        LoginData saved = SerialUtil.readLoginData();
        assertEquals(u.id, saved.getUserId());
        assertEquals(u.token, saved.getToken());
        assertEquals(PHONE, saved.getPhone());
    }

    @Test
    public void stepOneChecksPhoneNameAndAgreement() {
        account("13900000001", "secret1", "甲");
        Host host = register("13900000001");
        assertEquals("该手机号已注册", text(host, "error_tip"));
        host.tap("user_secure");
        assertEquals(AgreementActivity.class, host.top().getClass());
        assertEquals(SERVER.base() + "/lisences.htm", shadowOf((WebView) host.find("web_view")).getLastLoadedUrl());
        host.tap("butn_left");
        assertEquals(RegisterActivity.class, host.top().getClass());
        host.tap("butn_login");
        assertEquals("昵称不正确", host.toast());
        nickname(host, "小明").tap("butn_login");
        assertEquals(RegisterActivity.class, host.top().getClass());

        host.type("phone", "1391234").tap("butn_login");
        assertEquals("请输入11位手机号", host.toast());
        host.type("phone", PHONE).settle(0.5);
        assertFalse(host.has("error_tip"));

        nickname(host, "   ");
        assertEquals("小明", text(host, "name"));

        host.tap("layout_name").tap("妈妈").tap("confirm").settle(0.7);
        assertEquals("妈妈", text(host, "name"));
        host.tap("check_registe").tap("butn_login");
        assertEquals("请先阅读并同意许可协议", host.toast());
        host.tap("check_registe").tap("butn_login").settle(0.5);
        assertEquals(RegisterInputVCodeActivity.class, host.top().getClass());
    }

    @Test
    public void stepTwoChecksCodeAndPassword() {
        Host host = nickname(register(PHONE), "小明");
        host.tap("butn_login").settle(0.5);

        host.type("input_vcode", "12").type("pwd", "secret1").tap("butn_finish");
        assertEquals("请输入验证码", host.toast());
        host.type("input_vcode", "1234").type("pwd", "12345").tap("butn_finish");
        assertEquals("请输入至少6位密码", host.toast());

        String code = store.codes.get(PHONE + "|regist-phone");
        String wrong = code.equals("0000") ? "1111" : "0000";
        host.type("input_vcode", wrong).type("pwd", "secret1").tap("butn_finish").settle(0.5);
        assertEquals("验证码错误", text(host, "error_tip"));
        assertTrue(host.has("验证码超时或无效，请重新获取"));
        assertNull(store.userByPhone(PHONE));
        assertEquals(RegisterInputVCodeActivity.class, host.top().getClass());

        // registered meanwhile on another phone
        account(PHONE, "secret2", "乙");
        host.back();
        host.type("input_vcode", code).tap("butn_finish").settle(0.5);
        assertEquals("该手机已经注册，请直接登陆", host.toast());
        assertEquals(RegisterInputVCodeActivity.class, host.top().getClass());
    }
}
