/*
 * Stores small settings as key-value pairs in one private SharedPreferences file named "common",
 * reached through the application context GlobalApplication.mApp, which must be set before any
 * method here runs. Each typed setter and getter pairs a fixed key with one of the generic helpers
 * at the bottom, and those helpers open the preferences on every call. Setters commit
 * synchronously, so the value is on disk when they return. Getters return the given or built-in
 * default when the key was never written.
 */
package com.velritix.family.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velritix.family.GlobalApplication;

/**
 * SharedPreferencesUtil
 *
 * 配置项管理
 *
 */
public class SharedPreferencesUtil {
    /**
     * These key strings identify data already saved on the device, so changing any of them makes
     * earlier settings unreachable. Each key must also be read with the same type it was written
     * with.
     */
    private static String preferencesName = "common";
    private static String lastHeartbeatCheckKey = "KEY_LAST_HEARTBEAT_CHECK";
    private static String healthScoreKey = "KEY_HEALTH_SCORE";
    private static String isHealthedKey = "KEY_IS_HEALTHED";
    private static String floatingKey = "KEY_FLOATING";
    private static String atHomeKey = "KEY_AT_HOME";
    private static String floatingXKey = "KEY_FLOATING_X";
    private static String floatingYKey = "KEY_FLOATING_Y";
    private static String masterInitDayKey = "KEY_MASTER_INIT_DAY";
    private static String playerWidthKey = "KEY_PLAYER_WIDTH";
    private static String playerHeightKey = "KEY_PLAYER_HEIGHT";
    private static String currSkillIdKey = "KEY_CURR_SKILL_ID";
    private static String downloadResKey = "KEY_DOWNLOAD_RES";
    private static String animConfigVersionCodeKey = "KEY_ANIM_CONFIG_VERSION_CODE";
    private static String animDownloadUrlKey = "KEY_ANIM_DOWNLOAD_URL";
    private static String appNeedUpdateKey = "KEY_APP_NEED_UPDATE";
    private static String animDownErrorKey = "KEY_ANIM_DOWN_ERRRO";

    public static void setCurrSkillId(int currSkillId) {
        SharedPreferencesUtil.setIntValue(currSkillIdKey, currSkillId);
    }

    /**
     * The caller supplies the default that is returned while no skill id has been stored.
     */
    public static int getCurrSkillId(int defVal) {
        return SharedPreferencesUtil.getIntValue(currSkillIdKey, defVal);
    }

    public static void setPlayerWidth(int width) {
        SharedPreferencesUtil.setIntValue(playerWidthKey, width);
    }

    public static int getPlayerWidth(int defVal) {
        return SharedPreferencesUtil.getIntValue(playerWidthKey, defVal);
    }

    public static void setPlayerHeight(int height) {
        SharedPreferencesUtil.setIntValue(playerHeightKey, height);
    }

    public static int getPlayerHeight(int defVal) {
        return SharedPreferencesUtil.getIntValue(playerHeightKey, defVal);
    }

    public static void setMasterInitDay(String masterInitDay) {
        SharedPreferencesUtil.setStringValue(masterInitDayKey, masterInitDay);
    }

    public static String getMasterInitDay(String defVal) {
        return SharedPreferencesUtil.getStringValue(masterInitDayKey, defVal);
    }

    public static void setFloatingX(int x) {
        SharedPreferencesUtil.setIntValue(floatingXKey, x);
    }

    public static int getFloatingX(int defVal) {
        return SharedPreferencesUtil.getIntValue(floatingXKey, defVal);
    }

    public static void setFloatingY(int y) {
        SharedPreferencesUtil.setIntValue(floatingYKey, y);
    }

    public static int getFloatingY(int defVal) {
        return SharedPreferencesUtil.getIntValue(floatingYKey, defVal);
    }

    public static void setLaskHeartbeat(long heartbeat) {
        SharedPreferencesUtil.setLongValue(lastHeartbeatCheckKey, heartbeat);
    }

    public static long getLaskHeartbeat() {
        // Returns 0 until a heartbeat time has been stored.
        return SharedPreferencesUtil.getLongValue(lastHeartbeatCheckKey, 0l);
    }

    /**
     * Also sets the healthed flag, so isHealthed can tell a stored score of 0 apart from the
     * default 0 that getHealthScore returns before any score is saved.
     */
    public static void setHealthScore(int score) {
        SharedPreferencesUtil.setIntValue(healthScoreKey, score);
        SharedPreferencesUtil.setBooleanValue(isHealthedKey, true);
    }

    public static int getHealthScore() {
        return SharedPreferencesUtil.getIntValue(healthScoreKey, 0);
    }

    public static void setFloating(boolean floating) {
        SharedPreferencesUtil.setBooleanValue(floatingKey, floating);
    }

    /**
     * Returns true until false has been stored through setFloating.
     */
    public static boolean getFloating() {
        return SharedPreferencesUtil.getBooleanValue(floatingKey, true);
    }

    public static void setAtHome(boolean atHome) {
        SharedPreferencesUtil.setBooleanValue(atHomeKey, atHome);
    }

    public static boolean isAtHome() {
        return SharedPreferencesUtil.getBooleanValue(atHomeKey, false);
    }

    public static boolean isHealthed() {
        return SharedPreferencesUtil.getBooleanValue(isHealthedKey, false);
    }

    /**
     * Reads the same downloadResKey flag that setDownloadDialogShow writes; it is false until true
     * is stored.
     */
    public static boolean isDownloadDialogShowed() {
        return SharedPreferencesUtil.getBooleanValue(downloadResKey, false);
    }

    public static void setDownloadDialogShow(boolean downloadRes) {
        SharedPreferencesUtil.setBooleanValue(downloadResKey, downloadRes);
    }

    /**
     * Null or empty codes are ignored. The stored code therefore cannot be cleared here, and
     * getAnimConfigVersioncode keeps returning the last non-empty value, or "0" if none was ever
     * stored.
     */
    public static void setAnimConfigVersioncode(String code) {
        if (!TextUtils.isEmpty(code)) {
            SharedPreferencesUtil.setStringValue(animConfigVersionCodeKey, code);
        }
    }

    public static String getAnimConfigVersioncode() {
        return SharedPreferencesUtil.getStringValue(animConfigVersionCodeKey, "0");
    }

    /**
     * Null or empty URLs are ignored, so the getter returns an empty string until a non-empty URL
     * has been stored.
     */
    public static void setAnimDownloadConfigUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            SharedPreferencesUtil.setStringValue(animDownloadUrlKey, url);
        }
    }

    public static String getAnimDownloadConfigUrl() {
        return SharedPreferencesUtil.getStringValue(animDownloadUrlKey, "");
    }

    public static boolean getNeedUpdate() {
        return SharedPreferencesUtil.getBooleanValue(appNeedUpdateKey, false);
    }

    public static void setNeedUpdate(boolean update) {
        SharedPreferencesUtil.setBooleanValue(appNeedUpdateKey, update);
    }

    public static boolean getAnimDownError() {
        return SharedPreferencesUtil.getBooleanValue(animDownErrorKey, false);
    }

    public static void setAnimDownError(boolean update) {
        SharedPreferencesUtil.setBooleanValue(animDownErrorKey, update);
    }

    /**
     * Opens the preferences file on each call. If the key holds a value of another type,
     * SharedPreferences throws ClassCastException instead of returning defVal.
     */
    public static boolean getBooleanValue(String key, boolean defVal) {
        SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defVal);
    }

    public static void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; this result is ignored here and in the other setters.
        edit.commit();
    }

    public static void setIntValue(String key, int value) {
        SharedPreferences.Editor edit = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getIntValue(String key, int defVal) {
        SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getInt(key, defVal);
    }

    public static void setLongValue(String key, long value) {
        SharedPreferences.Editor edit = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static long getLongValue(String key, long defVal) {
        SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getLong(key, defVal);
    }

    public static void setStringValue(String key, String value) {
        SharedPreferences.Editor edit = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getStringValue(String key, String defVal) {
        SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }
}
