package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.SerialUtil;
import com.velritix.family.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Store;

/** Log in, the server switch of the login screen, forgotten password. */
public class LoginTest extends Stage {

    private static final String PHONE = "13900000001";

    @Before
    public void tipSeen() {
        SharedPreferencesUtil.setDownloadDialogShow(true);
    }

    @After
    public void devServer() {
        Base.URL_HOST = Base.local("http://dev.service.example/api");
        Base.URL_WEBSOCKET = Base.local("wss://video-dev.service.example:8080/ws");
        Base.URL_WEBSOCKET_ROOM_URL = Base.local("https://video-dev.service.example");
    }

    /** The text of a view of the screen (under any dialog), null when hidden. */
    private static String text(Host host, String id) {
        Activity a = host.top();
        TextView v = (TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        return v.isShown() ? v.getText().toString() : null;
    }

    /** A tap on a radio button (Host.tap would pass it on to the nearest parent with a click listener). */
    private static void choose(Host host, String id) {
        host.find(id).performClick();
        host.settle(0.2);
    }

    @Test
    public void logsInAndKeepsTheAccount() {
        Store.User u = account(PHONE, "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = login(PHONE, "secret1");
        assertEquals(HomeActivity.class, host.settleAndTop(2));

        LoginData saved = SerialUtil.readLoginData();
        assertEquals(u.id, saved.getUserId());
        assertEquals(u.token, saved.getToken());
        assertEquals(PHONE, saved.getPhone());
        assertEquals("PD1002", AccountUtil.getCurrentMasterId());
        assertEquals("02:00:00:00:02:00", u.wifimac);
    }

    @Test
    public void loginChecksFieldsAndAnswersServerErrors() {
        account(PHONE, "secret1", "甲");
        Host host = launch();
        host.waitFor("butn_login", 3);
        host.type("phone", "1390000").type("pwd", "secret1").tap("butn_login");
        assertEquals("请输入11位手机号", host.toast());
        host.type("phone", PHONE).type("pwd", "12345").tap("butn_login");
        assertEquals("请输入至少6位密码", host.toast());

        host.type("pwd", "secret2").tap("butn_login");
        host.settle(0.5);
        assertEquals("密码错误", text(host, "error_tip"));
        assertEquals("登录失败", host.toast());
        assertEquals(LoginActivity.class, host.top().getClass());

        host.type("phone", "").type("phone", "13800000000").settle(0.5);
        assertEquals("该手机号尚未注册", text(host, "error_phone_tip"));
        host.type("pwd", "secret1").tap("butn_login");
        assertTrue(host.has("该手机号尚未注册，是否现在注册？"));
        host.tap("confirm");
        assertEquals(RegisterActivity.class, host.top().getClass());
        assertEquals("138 0000 0000", text(host, "phone"));
    }

    @Test
    public void everyServerChoiceLeadsHere() {
        Store.User u = account(PHONE, "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = launch();
        host.waitFor("butn_login", 3);
        assertTrue(((CompoundButton) host.find("dev")).isChecked());

        String here = SERVER.base();
        String ws = "ws://127.0.0.1:" + (SERVER.port() + 1) + "/ws";
        for (String env : new String[]{"test", "online"}) {
            choose(host, env);
            assertEquals(here, Base.URL_HOST);
            assertEquals(ws, Base.URL_WEBSOCKET);
            assertEquals(here, Base.URL_WEBSOCKET_ROOM_URL);
            // a wrong password is answered by this machine's server
            host.type("phone", PHONE).type("pwd", "secret2").tap("butn_login");
            host.settle(0.5);
            assertEquals(env, "密码错误", text(host, "error_tip"));
        }
        choose(host, "dev");
        assertEquals(here + "/api", Base.URL_HOST);
        host.type("pwd", "secret1").tap("butn_login");
        assertEquals(HomeActivity.class, host.settleAndTop(2));
    }

    @Test
    public void resetsAForgottenPasswordAndLogsInWithIt() {
        Store.User u = account(PHONE, "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = launch();
        host.waitFor("butn_forget_pwd", 3);
        host.tap("butn_forget_pwd").type("phone", PHONE).tap("btn_resend_vcode");
        host.settle(0.5);
        String code = store.codes.get(PHONE + "|password");
        assertNotNull(code);
        host.type("input_vcode", code).type("pwd", " newpass1 ").tap("butn_login");
        host.settle(0.5);
        assertEquals("密码已重置，请重新登录", host.toast());
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals(PasswordUtil.getJuanPassword("newpass1"), u.passwd);

        host.type("phone", PHONE).type("pwd", "newpass1").tap("butn_login");
        assertEquals(HomeActivity.class, host.settleAndTop(2));
    }

    @Test
    public void forgottenPasswordChecksPhoneCodeAndPassword() {
        account(PHONE, "secret1", "甲");
        Host host = launch();
        host.waitFor("butn_forget_pwd", 3);
        host.tap("butn_forget_pwd").type("phone", "13800000000");
        host.settle(0.5);
        assertEquals("该手机号尚未注册", text(host, "error_phone_tip"));
        host.tap("butn_login");
        assertEquals("该手机号尚未注册", host.toast());
        host.type("input_vcode", "1234").type("pwd", "newpass1").tap("butn_login");
        host.settle(0.5);
        assertEquals("手机号没有注册", host.toast());

        host.type("phone", "").type("phone", PHONE).settle(0.5);
        assertNull(text(host, "error_phone_tip"));
        host.type("pwd", "12345").tap("butn_login");
        assertEquals("请输入至少6位密码", host.toast());
        host.type("input_vcode", "12").type("pwd", "newpass1").tap("butn_login");
        assertEquals("请输入验证码", host.toast());
        host.type("input_vcode", "1234").tap("butn_login");
        host.settle(0.5);
        assertEquals("验证码超时或无效，请重新获取", host.toast());
        assertEquals(ForgetPwdActivity.class, host.top().getClass());
        assertFalse(store.userByPhone(PHONE).passwd.equals(PasswordUtil.getJuanPassword("newpass1")));
    }
}
