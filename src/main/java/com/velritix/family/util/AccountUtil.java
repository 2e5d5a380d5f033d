/*
 * Static helpers around the login record that SerialUtil persists. Every call reads LoginData
 * again, and every change writes the whole record back through setLoginData. The record holds a
 * list of masters, and the master flagged as used is the current one. getCurrentMaster falls back
 * to the first master and saves that choice, so the device, user and version lookups that depend
 * on it may write storage too. The remaining methods pass message counts, message caches,
 * animation caches, keyboard height, response lists and a per-master version map straight through
 * to SerialUtil.
 */
package com.velritix.family.util;

import android.text.TextUtils;

import com.velritix.family.model.Device;
import com.velritix.family.model.Folder;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.MasterVersionData;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.model.data.ResponseListData;
import com.velritix.family.model.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountUtil {
    /**
     * Null entries are skipped. An empty or null masterId always gives false.
     */
    public static boolean containsMaster(String masterId) {
        LoginData data = getLoginData();
        if (data != null && data.getMasters() != null && !data.getMasters().isEmpty() && !TextUtils.isEmpty(masterId)) {
            for (MasterDetail master : data.getMasters()) {
                if (master != null && masterId.equals(master.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Having no masters at all also counts as single.
     */
    public static boolean isSingleMaster() {
        int count = getMasterCount();
        if (count == 0 || count == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only non-null entries are counted. A list like [a, null, b] gives 2.
     */
    public static int getMasterCount() {
        LoginData data = getLoginData();
        int count = 0;
        if (data != null && data.getMasters() != null && !data.getMasters().isEmpty()) {
            for (MasterDetail master : data.getMasters()) {
                if (master != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 通过masterId获取master
     *
     * @param masterId 主机id
     */
    public static MasterDetail getMasterById(String masterId) {
        if (TextUtils.isEmpty(masterId)) {
            return null;
        }
        LoginData data = getLoginData();
        if (data == null) {
            return null;
        }
        ArrayList<MasterDetail> masterDetails = data.getMasters();
        if (masterDetails == null || masterDetails.isEmpty()) {
            return null;
        }
        for (MasterDetail master : masterDetails) {
            // The first entry with a matching id wins. Later duplicates are never reached.
            if (master != null && !TextUtils.isEmpty(master.getId()) && master.getId().equals(masterId)) {
                return master;
            }
        }
        return null;
    }

    /**
     * 通过masterId获取master的名字，名字为空时返回masterId
     *
     * @param masterId 主机id
     */
    public static String getMasterNameById(String masterId) {
        if (TextUtils.isEmpty(masterId)) {
            return null;
        }
        LoginData data = getLoginData();
        if (data == null) {
            return null;
        }
        ArrayList<MasterDetail> masterDetails = data.getMasters();
        if (masterDetails == null || masterDetails.isEmpty()) {
            return null;
        }
        for (MasterDetail master : masterDetails) {
            if (master == null) {
                continue;
            }
            if (!TextUtils.isEmpty(master.getId()) && master.getId().equals(masterId)) {
                return TextUtils.isEmpty(master.getName()) ? masterId : master.getName();
            }
        }
        // Null here means no master has the id. A known master with an empty name returns the id
        // instead, so callers can tell the two cases apart.
        return null;
    }

    public static String getCurrentMasterId() {
        MasterDetail masterDetail = getCurrentMaster();
        if (masterDetail != null) {
            return masterDetail.getId();
        }
        return null;
    }

    // 当前被标记为正在使用的主机设备
    public static MasterDetail getCurrentMaster() {
        LoginData data = getLoginData();
        if (data == null) {
            return null;
        }
        ArrayList<MasterDetail> masterDetails = data.getMasters();
        if (null == masterDetails || masterDetails.isEmpty()) {
            return null;
        }
        // The loop runs over a copy, and the first master flagged as used is returned.
        ArrayList<MasterDetail> newArrayList = new ArrayList<MasterDetail>();
        newArrayList.addAll(masterDetails);
        for (MasterDetail masterDetail : newArrayList) {
            MLog.logd("AccountUtil", "getCurrentMaster masterId:" + masterDetail.getId() + ";isUsed:" + masterDetail.isUsed());
            if (masterDetail.isUsed()) {
                return masterDetail;
            }
        }
        // When no master is flagged as used, the first one becomes current and setCurrentMasterId
        // writes that flag to storage. A plain read can therefore change what is saved.
        MasterDetail currentMaster = masterDetails.get(0);
        setCurrentMasterId(currentMaster.getId());
        return currentMaster;
    }

    /**
     * 获取当前主机是否在线状态
     */
    public static boolean isCurrentMasterEnable() {
        MasterDetail master = getCurrentMaster();
        if (master == null) {
            return false;
        }
        return master.isEnabled();
    }

    /**
     * Removal matches by MasterDetail.equals. Storage is rewritten only when something was
     * actually removed.
     */
    public static boolean delMasterDetail(MasterDetail master) {
        if (master != null) {
            LoginData data = getLoginData();
            if (data != null) {
                ArrayList<MasterDetail> masters = data.getMasters();
                if (masters != null && !masters.isEmpty()) {
                    boolean res = masters.remove(master);
                    if (res) {
                        data.setMasters(masters);
                        setLoginData(data);
                    }
                    return res;
                }
            }
        }
        return false;
    }

    public static boolean delMasterByMcId(String mcId) {
        if (!TextUtils.isEmpty(mcId)) {
            LoginData data = getLoginData();
            if (data != null) {
                ArrayList<MasterDetail> masters = data.getMasters();
                if (masters != null && !masters.isEmpty()) {
                    MasterDetail masterDetail = null;
                    // When several masters share the id, the last match is kept. With no match,
                    // masterDetail stays null, and remove(null) returns false unless the list
                    // holds a null entry.
                    for (MasterDetail master : masters) {
                        if (mcId.equals(master.getId())) {
                            masterDetail = master;
                        }
                    }
                    boolean res = masters.remove(masterDetail);
                    if (res) {
                        data.setMasters(masters);
                        setLoginData(data);
                    }
                    return res;
                }
            }
        }
        return false;
    }

    /**
     * Always marks the saved master as enabled.
     */
    public static void setMasterDetail(MasterDetail master) {
        saveMasterDetail(master, true);
    }

    /**
     * New masters are appended and flagged as used, but other masters keep their flags, so more
     * than one can end up used. getCurrentMaster then returns the first used one in list order.
     */
    private static void saveMasterDetail(MasterDetail master, boolean enabled) {
        if (master != null) {
            LoginData data = getLoginData();
            if (data == null) {
                return;
            }
            ArrayList<MasterDetail> masters = data.getMasters();
            // 如果原来没有受绑家庭中心，则需要设置used为true
            if (masters != null && !masters.isEmpty()) {
                int index = masters.indexOf(master);
                if (index < 0) {
                    // 说明是该用户是新加入的家庭中心
                    master.setUsed(true);
                    master.setEnabled(enabled);
                    masters.add(master);
                } else {
                    // An existing entry is replaced at the same index, and its stored used flag
                    // wins over the caller's. Replacing a master therefore never changes which one
                    // is current.
                    master.setUsed(masters.get(index).isUsed());
                    master.setEnabled(enabled);
                    masters.remove(index);
                    // 如果host对应的master原来已存在
                    masters.add(index, master);
                }
                data.setMasters(masters);
                setLoginData(data);
            } else {
                // 如果原来没有受绑家庭中心
                master.setUsed(true);
                master.setEnabled(enabled);
                ArrayList<MasterDetail> newMasters = new ArrayList<MasterDetail>();
                newMasters.add(master);
                data.setMasters(newMasters);
                setLoginData(data);
            }
        }
    }

    /**
     * 在当前主机的设备列表中添加或替换设备
     */
    public static void setDevice(Device device) {
        MasterDetail master = getCurrentMaster();
        if (master != null) {
            ArrayList<Device> devices = master.getDevices();
            if (devices == null || devices.isEmpty()) {
                devices = new ArrayList<Device>();
            }
            int index = devices.indexOf(device);
            if (index >= 0) {
                // remove drops the first equal device, which is the one at index, and the insert
                // puts the new one back in the same place so list order is kept.
                devices.remove(device);
                devices.add(index, device);
            } else {
                devices.add(device);
            }
            master.setDevices(devices);
            // The master is saved with its own enabled flag, so adding a device never changes
            // whether the master is enabled.
            saveMasterDetail(master, master.isEnabled());
        }
    }

    /**
     * 从当前主机的设备列表中移除设备
     */
    public static void removeDevice(Device device) {
        MasterDetail master = getCurrentMaster();
        if (master != null) {
            ArrayList<Device> devices = master.getDevices();
            if (devices == null || devices.isEmpty()) {
                devices = new ArrayList<Device>();
            }
            // Removing a device that is not in the list returns false, but the master is still
            // saved.
            boolean res = devices.remove(device);
            MLog.logd("AccountUtil", "removeDevice:" + device + "remove res:" + res);
            master.setDevices(devices);
            saveMasterDetail(master, master.isEnabled());
        }
    }

    /**
     * Every non-null master gets used set to true only when its id equals clientId. An id that
     * matches nothing clears all the flags, and the next getCurrentMaster then falls back to the
     * first master. Exceptions are swallowed.
     */
    public static void setCurrentMasterId(String clientId) {
        try {
            LoginData data = getLoginData();
            if (data == null || TextUtils.isEmpty(clientId)) {
                return;
            }
            ArrayList<MasterDetail> masterDetails = data.getMasters();
            if (null == masterDetails || masterDetails.isEmpty()) {
                return;
            }
            for (MasterDetail masterDetail : masterDetails) {
                if (masterDetail != null) {
                    if (TextUtils.equals(clientId, masterDetail.getId())) {
                        masterDetail.setUsed(true);
                        MLog.logd("AccountUtil", "setCurrentMasterId masterId:" + clientId + ";setUsed true");
                    } else {
                        MLog.logd("AccountUtil", "setCurrentMasterId masterId:" + clientId + ";setUsed false");
                        masterDetail.setUsed(false);
                    }
                }
            }
            data.setMasters(masterDetails);
            setLoginData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除主机
     *
     * @param masterDetail 主机
     */
    public static void deleteMaster(MasterDetail masterDetail) {
        // isLogin needs a stored record with a non-empty userId. The record is then read again
        // here, and it is saved even when nothing matched.
        if (!isLogin()) {
            return;
        }
        LoginData data = getLoginData();
        ArrayList<MasterDetail> masterDetailList = data.getMasters();
        if (masterDetailList == null || masterDetailList.isEmpty()) {
            return;
        } else {
            masterDetailList.remove(masterDetail);
        }
        data.setMasters(masterDetailList);
        setLoginData(data);
    }

    /**
     * Returns an empty string when no one is logged in. The null check is still needed because
     * storage is read again after isLogin.
     */
    public static String getUserId() {
        if (!isLogin()) {
            return "";
        } else {
            LoginData data = getLoginData();
            return data == null ? "" : data.getUserId();
        }
    }

    public static String getUserName() {
        if (!isLogin()) {
            return "";
        } else {
            LoginData data = getLoginData();
            return data == null ? "" : data.getName();
        }
    }

    /**
     * 获取当前家庭成员的User信息
     */
    public static User getCurrentUser() {
        // A missing current master, a null user list, or a user with a null id all throw here and
        // end as null. getUserId reads storage again on each loop pass.
        try {
            MasterDetail master = getCurrentMaster();
            ArrayList<User> users = master.getUsers();
            for (User user : users) {
                if (user.getUserId().equals(getUserId())) {
                    return user;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获取当前主机下面的成员数量
     */
    public static int getUserNum() {
        // With no current master, the getUsers call throws, and the caught exception leaves the
        // count at 0.
        int userNum = 0;
        try {
            MasterDetail master = getCurrentMaster();
            ArrayList<User> user = master.getUsers();
            if (user != null && !user.isEmpty()) {
                userNum = user.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userNum;
    }

    /**
     * With no matching user, getCurrentUser returns null, and the exception from isManager turns
     * that into false.
     */
    public static boolean isManager() {
        try {
            User user = getCurrentUser();
            return user.isManager();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writing null makes isLogin false from then on.
     */
    public static void clearCache() {
        SerialUtil.writeLoginData(null);
    }

    public static void setLoginData(LoginData data) {
        SerialUtil.writeLoginData(data);
    }

    public static LoginData getLoginData() {
        return SerialUtil.readLoginData();
    }

    public static boolean isLogin() {
        LoginData loginData = getLoginData();
        return loginData == null || TextUtils.isEmpty(loginData.getUserId()) ? false : true;
    }

    /**
     * Same answer as isManager but with explicit checks instead of a caught exception. The first
     * user with a matching id decides the result.
     */
    public static boolean isCurrManager() {
        MasterDetail master = getCurrentMaster();
        if (master == null) {
            return false;
        }
        ArrayList<User> users = master.getUsers();
        if (users == null || users.isEmpty()) {
            return false;
        }
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        for (User user : users) {
            if (userId.equals(user.getUserId())) {
                return user.isManager();
            }
        }
        return false;
    }

    /**
     * The version is filed under the current master id at the time of the call, and an earlier
     * value for that master is overwritten. With no current master the key is null.
     */
    public static void setMasterVersion(MasterVersionData masterVersion) {
        if (masterVersion != null) {
            try {
                Map<String, MasterVersionData> masterVersionMap = loadMasterVersions();
                if (masterVersionMap == null) {
                    masterVersionMap = new HashMap<>();
                }
                masterVersionMap.put(getCurrentMasterId(), masterVersion);
                saveMasterVersions(masterVersionMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static MasterVersionData getCurrentMasterVersion() {
        MasterVersionData masterVersion = null;
        try {
            Map<String, MasterVersionData> masterVersionMap = loadMasterVersions();
            if (masterVersionMap != null && !masterVersionMap.isEmpty()) {
                // Returns null when no version has been stored for the current master.
                masterVersion = masterVersionMap.get(getCurrentMasterId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return masterVersion;
    }

    /**
     * 设置消息提示数
     */
    public static void setMsgCountMap(Map<String, Integer> msgCountMap) {
        SerialUtil.writeMsgCount(msgCountMap);
    }

    /**
     * 获取消息提示数
     */
    public static Map<String, Integer> getMsgCountMap() {
        return SerialUtil.readMsgCountMap();
    }

    /**
     * True whenever any count map is stored, even when it is empty or every count is zero.
     */
    public static boolean isHaveNewMsg() {
        return getMsgCountMap() == null ? false : true;
    }

    /**
     * 设置本地消息缓存
     */
    public static void setMsgCacheMap(Map<String, List<MsgData>> msgCacheMap) {
        SerialUtil.writeMsgCache(msgCacheMap);
    }

    /**
     * 获取本地消息缓存
     */
    public static Map<String, List<MsgData>> getMsgCacheMap() {
        return SerialUtil.readMsgCacheMap();
    }

    /**
     * 设置动画配置文件md5缓存
     */
    public static void setAnimConfigMd5CacheMap(Map<String, String> map) {
        SerialUtil.writeAnimConfigMd5Cache(map);
    }

    /**
     * 获取本地动画配置文件md5缓存
     */
    public static Map<String, String> getAnimConfigMd5CacheMap() {
        return SerialUtil.readAnimConfigMd5Cache();
    }

    /**
     * 设置动画下载缓存
     */
    public static void setAnimDownloadCacheMap(Map<String, Boolean> map) {
        SerialUtil.writeAnimDownloadCache(map);
    }

    /**
     * 获取本地动画下载缓存
     */
    public static Map<String, Boolean> getAnimDownloadCacheMap() {
        return SerialUtil.readAnimDownloadCache();
    }

    /**
     * 设置动画下载缓存
     */
    public static void setAnimDownloadCacheList(List<Folder> list) {
        SerialUtil.writeAnimDownloadCacheList(list);
    }

    /**
     * 获取本地动画下载缓存
     */
    public static List<Folder> getAnimDownloadCacheList() {
        return SerialUtil.readAnimDownloadCacheList();
    }

    public static void setKeyboardHeight(int height) {
        SerialUtil.writeKeyboardHeight(height);
    }

    public static int getKeyboardHeight() {
        return SerialUtil.readKeyboardHeight();
    }

    private static void saveMasterVersions(Map<String, MasterVersionData> masterVersionMap) {
        SerialUtil.writeMasterVersion(masterVersionMap);
    }

    private static Map<String, MasterVersionData> loadMasterVersions() {
        return SerialUtil.readMasterVersion();
    }

    /**
     * 设置响应列表缓存
     */
    public static void setResponseMap(Map<String, List<ResponseListData>> map) {
        SerialUtil.writeResponseList(map);
    }

    public static Map<String, List<ResponseListData>> getResponseMap() {
        return SerialUtil.readResponseList();
    }
}
