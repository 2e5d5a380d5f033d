package com.velritix.family.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.widget.TextView;

import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.PasswordUtil;
import com.velritix.family.util.SerialUtil;
import com.velritix.family.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.Store;

/** Log out, forced logout, change password, phone, name and avatar (from the user's settings). */
public class AccountTest extends Stage {

    private static final String PHONE = "13900000001";

    private Store.User user;

    @Before
    public void boundUser() {
        SharedPreferencesUtil.setDownloadDialogShow(true);
        user = account(PHONE, "secret1", "甲");
        bind(user, "PD1002", true);
    }

    /** Logged in, then Home → settings → own avatar: the user's settings. */
    private Host settingUser() {
        Host host = login(PHONE, "secret1");
        host.waitFor("butn_left", 3);
        host.tap("butn_left").tap("user_avatar");
        assertEquals(SettingUserActivity.class, host.top().getClass());
        return host;
    }

    /** The text of a view of the screen (under any dialog), null when hidden. */
    private static String text(Host host, String id) {
        Activity a = host.top();
        TextView v = (TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        return v.isShown() ? v.getText().toString() : null;
    }

    @Test
    public void logsOut() {
        Host host = settingUser();
        host.tap("layout_logout").tap("confirm");
        host.settle(0.5);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNull(user.token);
        assertNull(AccountUtil.getLoginData());
        assertNull(SerialUtil.readLoginData());
    }

    @Test
    public void sessionEndedByTheServerLogsOut() {
        Host host = settingUser();
        user.token = "given-to-another-phone";
        host.tap("layout_user_name").type("input_text", "小红").tap("confirm");
        host.settle(1);
        assertTrue(host.has("登录已过期，请重新登录"));
        host.tap("butn_other");
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNull(AccountUtil.getLoginData());
        assertEquals("甲", user.name);
    }

    @Test
    public void changesPassword() {
        Host host = settingUser();
        host.tap("layout_update_pwd").type("old_pwd", "secret1").type("new_password", "secret2").tap("butn_send");
        host.settle(0.5);
        assertEquals("密码修改成功", host.toast());
        assertEquals(SettingUserActivity.class, host.top().getClass());
        assertEquals(PasswordUtil.getJuanPassword("secret2"), user.passwd);
    }

    @Test
    public void passwordChangeChecksBothPasswords() {
        Host host = settingUser();
        host.tap("layout_update_pwd").type("old_pwd", "12345").type("new_password", "secret2").tap("butn_send");
        assertEquals("请输入至少6位原密码", host.toast());
        host.type("old_pwd", "secret1").type("new_password", "12345").tap("butn_send");
        assertEquals("请输入至少6位新密码", host.toast());
        host.type("new_password", "secret1").tap("butn_send");
        assertEquals("新密码不能与原密码相同", host.toast());
        host.type("old_pwd", "secret9").type("new_password", "secret2").tap("butn_send");
        host.settle(0.5);
        assertEquals("原密码错误", host.toast());
        assertEquals(UpdatePasswordActivity.class, host.top().getClass());
        assertEquals(PasswordUtil.getJuanPassword("secret1"), user.passwd);
    }

    @Test
    public void changesPhone() {
        Host host = settingUser();
        // a phone sent by another app is not taken
        host.top().sendBroadcast(new Intent("com.velritix.action.UserPhoneUpdated").putExtra("EXTRA_PHONE", "13700000000"));
        host.settle(0.5);
        assertEquals(PHONE, SerialUtil.readLoginData().getPhone());
        host.tap("layout_update_phone").type("phone", "13800000002").tap("btn_resend_vcode");
        host.settle(0.5);
        String code = store.codes.get("13800000002|modify-phone");
        assertNotNull(code);
        host.type("input_vcode", code).type("pwd", "secret1").tap("butn_login");
        host.settle(0.5);
        assertEquals("手机号已更换为 138 0000 0002", host.toast());
        assertEquals(SettingUserActivity.class, host.top().getClass());
        assertEquals("13800000002", user.phone);
        assertEquals("13800000002", text(host, "phone"));
        assertEquals("13800000002", SerialUtil.readLoginData().getPhone());
    }

    @Test
    public void phoneChangeChecksNumberCodeAndPassword() {
        account("13800000003", "secret3", "乙");
        Host host = settingUser();
        host.tap("layout_update_phone").type("phone", "13800000003");
        host.settle(0.5);
        assertEquals("该手机号已注册", text(host, "error_phone_tip"));
        host.type("input_vcode", "1234").type("pwd", "secret1").tap("butn_login");
        host.settle(0.5);
        assertEquals(UpdatePhoneActivity.class, host.top().getClass());
        assertEquals(PHONE, user.phone);

        host.type("phone", "").type("phone", "13800000002").settle(0.5);
        assertNull(text(host, "error_phone_tip"));
        host.type("pwd", "12345").tap("butn_login");
        assertEquals("请输入至少6位密码", host.toast());
        host.type("pwd", "secret1").type("input_vcode", "123").tap("butn_login");
        assertEquals("请输入4位验证码", host.toast());

        host.tap("btn_resend_vcode");
        host.settle(0.5);
        String code = store.codes.get("13800000002|modify-phone");
        String wrong = code.equals("0000") ? "1111" : "0000";
        host.type("input_vcode", wrong).tap("butn_login");
        host.settle(0.5);
        assertEquals("验证码超时或无效，请重新获取", host.toast());
        host.type("input_vcode", code).type("pwd", "secret9").tap("butn_login");
        host.settle(0.5);
        assertEquals("您输入的密码有误", host.toast());
        assertEquals(PHONE, user.phone);
    }

    @Test
    public void changesOwnName() {
        Host host = settingUser();
        host.tap("layout_user_name").type("input_text", " 小红 ").tap("confirm");
        host.settle(1);
        assertEquals("小红", text(host, "user_name"));
        assertEquals("小红", user.name);
        assertEquals("小红", SerialUtil.readLoginData().getName());
        assertEquals("小红", AccountUtil.getCurrentUser().getName());
    }

    @Test
    public void nameChangeNeedsTwoCharacters() {
        Host host = settingUser();
        host.tap("layout_user_name").type("input_text", "   ").tap("confirm");
        host.settle(1);
        assertEquals("名字不能为空", host.toast());
        host.tap("layout_user_name").type("input_text", "红").tap("confirm");
        host.settle(1);
        assertEquals("名字至少需要2个字", host.toast());
        assertEquals("甲", text(host, "user_name"));
        assertEquals("甲", user.name);
    }

    @Test
    public void changesAvatarFromAPickedPicture() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Host host = settingUser();
        host.answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture)));
        host.tap("layout_avatar").tap("butn_from_gallery");
        host.settle(1);
        assertEquals(CropImageActivity.class, host.top().getClass());
        host.tap("butn_right");
        host.settle(2);
        assertEquals(SettingUserActivity.class, host.top().getClass());
        assertEquals("头像修改成功", host.toast());

        LoginData saved = SerialUtil.readLoginData();
        File cropped = new File(saved.getAvatar());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth >= 100);
        assertTrue(user.avatar, user.avatar.startsWith(SERVER.base() + "/files/large/"));
        byte[] uploaded = store.files.get(user.avatar.substring((SERVER.base() + "/files/").length()));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), uploaded);
        assertEquals(saved.getAvatar(), AccountUtil.getCurrentUser().getAvatar());
    }

    @Test
    public void theGalleryPickerShowsThePicturesOnSharedStorage() {
        Host host = settingUser();
        host.tap("layout_avatar").tap("butn_from_gallery");
        host.settle(1);
        Intent pick = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }
}
