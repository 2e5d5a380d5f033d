package com.velritix.family.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velritix.family.Base;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.model.CheckReleaseResult;
import com.velritix.family.model.Folder;
import com.velritix.family.service.CheckReleaseService;
import com.velritix.family.service.InstallerService;
import com.velritix.family.service.UpdateAnimService;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The app's update, the release check, animation packs and the installer. */
public class UpdateTest extends Stage {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPacksYet() {
        for (String name : new String[]{"config.json", "skill_time_png"}) {
            delete(new File(Base.ANIM_CACHE_DIR, name));
        }
        new File(FileUtil.getUpdateApkFilePath()).delete();
    }

    /** The server offers a newer version of the app. */
    private void publishRelease() {
        store.releaseName = "1.0.0.1300";
        store.releaseCode = 1300;
    }

    /** A manager of a robot signs in; home opens (and an update on offer shows over it). */
    private Host home(String phone) {
        bind(account(phone, "secret1", "甲"), "PD1002", true);
        Host host = login(phone, "secret1");
        host.settle(1);
        return host;
    }

    @Test
    public void homeFindsAnUpdateDownloadsItAndHasItInstalled() throws Exception {
        publishRelease();
        Host host = home("13900003001");
        assertTrue(host.waitFor("新版本 1.0.0.1300：修复了一些问题", 5));
        host.tap("立即更新");
        assertEquals("已开始在后台下载新版本", host.toast());
        File apk = new File(FileUtil.getUpdateApkFilePath());
        host.waitUntil(() -> !host.otherApps.isEmpty(), 5);
        assertArrayEquals(store.files.get("app/365family.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void userSettingsCheckForAnUpdateByHand() {
        Host host = home("13900003002");
        assertTrue(host.waitFor("state_flag", 5));
        host.tap("butn_left").tap("user_avatar").tap("layout_update").settle(1);
        assertEquals("已是最新版本", host.toast());
        assertFalse(host.has("update_dot"));

        publishRelease();
        host.tap("layout_update");
        assertTrue(host.waitFor("立即更新", 3));
        host.tap("以后再说").settle(0.5);
        assertEquals(SettingUserActivity.class, host.top().getClass());
        assertTrue(host.has("update_dot"));
    }

    @Test
    public void homeChecksByItselfOnlyAfterEightHours() {
        publishRelease();
        SharedPreferencesUtil.setLongValue("key_last_check_update", System.currentTimeMillis() - 7 * 3600000L);
        Host host = home("13900003003");
        assertTrue(host.waitFor("state_flag", 5));
        host.settle(1);
        assertEquals(HomeActivity.class, host.top().getClass());

        SharedPreferencesUtil.setLongValue("key_last_check_update", System.currentTimeMillis() - 9 * 3600000L);
        host = Host.launch();
        assertTrue(host.waitFor("立即更新", 5));
        assertEquals(UpgradeDialog.class, host.top().getClass());
    }

    @Test
    public void aPackageThatFailsItsMd5IsDeletedNotInstalled() {
        publishRelease();
        Host host = home("13900003004");
        assertTrue(host.waitFor("立即更新", 5));
        // the package on the server changes after the check told its MD5
        store.files.put("app/365family.apk", "another package".getBytes(StandardCharsets.UTF_8));
        host.tap("立即更新");
        host.waitUntil(() -> "文件异常!".equals(host.toast()), 5);
        assertEquals("文件异常!", host.toast());
        assertFalse(new File(FileUtil.getUpdateApkFilePath()).exists());
        assertTrue(host.otherApps.isEmpty());
    }

    @Test
    public void downloadsWaitForWifi() {
        publishRelease();
        bind(account("13900003005", "secret1", "甲"), "PD1002", true);
        Host host = launch();
        host.useMobileData();
        // the tip about animation packs is taken note of, but they wait for Wi-Fi, and the update asks first
        assertTrue(host.waitFor("连接 Wi-Fi 时将自动下载机器人动画资源", 3));
        host.tap("确定");
        host.type("phone", "13900003005").type("pwd", "secret1").tap("butn_login");
        assertTrue(host.waitFor("立即更新", 5));
        host.tap("立即更新");
        assertTrue(host.has("当前不是 Wi-Fi 网络，下载会消耗流量，是否继续？"));
        host.tap("暂不下载").settle(1);
        assertFalse(new File(FileUtil.getUpdateApkFilePath()).exists());
        assertFalse(new File(Base.ANIM_CACHE_DIR, "config.json").exists());

        // the release check runs on Wi-Fi only
        host.startService(new Intent(app, CheckReleaseService.class));
        host.settle(1);
        assertEquals(null, releaseResult());
    }

    /** What the release check broadcast last, or null. */
    private CheckReleaseResult releaseResult() {
        CheckReleaseResult result = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.velritix.action.CheckVersionResult".equals(i.getAction())) {
                result = (CheckReleaseResult) i.getSerializableExtra("EXTRA_CHECK_RELEASE_RESULT");
            }
        }
        return result;
    }

    @Test
    public void releaseCheckBroadcastsTheModulesOnOffer() {
        publishRelease();
        Host host = launch();
        host.startService(new Intent(app, CheckReleaseService.class));
        host.settle(1.5);
        CheckReleaseResult result = releaseResult();
        assertNotNull(result);
        assertEquals(0, result.getResult());
        assertEquals(1, result.getUpdateItems().size());
    }

    @Test
    public void homeDownloadsTheAnimationPacksOnWifi() throws Exception {
        Host host = home("13900003006");
        host.waitUntil(() -> packsDone(), 10);
        assertArrayEquals(store.files.get("anim/config.json"),
                Files.readAllBytes(new File(Base.ANIM_CACHE_DIR, "config.json").toPath()));
        for (String pack : new String[]{"skill_time_png", "skill_weather_png", "skill_music_png"}) {
            assertEquals(pack, 4, new File(Base.ANIM_CACHE_DIR, pack).list().length);
            assertFalse(new File(Base.ANIM_CACHE_DIR, pack + ".zip").exists());
        }
    }

    @Test
    public void anAnimationConfigThatFailsItsMd5IsDropped() throws Exception {
        Host host = launch();
        // the service asks the server for the current config; the config changes before it is fetched
        Robolectric.buildService(UpdateAnimService.class).create();
        for (int i = 0; i < 100 * Host.SLOW && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        store.files.put("anim/config.json", "{\"anims\":[]}".getBytes(StandardCharsets.UTF_8));
        host.settle(2);
        assertFalse(new File(Base.ANIM_CACHE_DIR, "config.json").exists());
        assertFalse(new File(Base.ANIM_CACHE_DIR, "skill_time_png").exists());
        assertTrue(SharedPreferencesUtil.getAnimDownError());
    }

    @Test
    public void installerServiceHandsTheFileToTheSystemInstaller() {
        Host host = launch();
        host.startService(new Intent(app, InstallerService.class).putExtra("EXTRA_FILE", "/sdcard/365family/update/365family.apk"));
        host.settle(0.5);
        Intent install = host.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("/sdcard/365family/update/365family.apk", install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Nothing left to download and every pack unpacked (the zips go once unpacked). */
    private static boolean packsDone() {
        List<Folder> left = AccountUtil.getAnimDownloadCacheList();
        String[] files = new File(Base.ANIM_CACHE_DIR).list();
        if (left == null || !left.isEmpty() || files == null || !new File(Base.ANIM_CACHE_DIR, "skill_music_png").isDirectory()) {
            return false;
        }
        for (String name : files) {
            if (name.endsWith(".zip")) {
                return false;
            }
        }
        return true;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
