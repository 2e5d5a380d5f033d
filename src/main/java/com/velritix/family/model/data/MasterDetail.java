package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.Device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Robot (master) details as the server sends them, plus the local used / enabled flags.
 */
public class MasterDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("mcid")
    private String id;

    private String name;

    private boolean online;

    private String wifissid;

    private int volume;

    // 0 off, 1 on
    private int moveDetection;

    // 0 off, 1 on
    private int userEnterRemind;

    private boolean autoDenfense;

    private boolean defense;

    private ArrayList<GuardTime> guardTimes;

    // 0 or 10
    private int chatLevel;

    // -1 none, 0/1 pending, 2 active, 3 refused
    private int insurance;

    private int memeryExtends;

    private ArrayList<User> users;

    private ArrayList<Device> devices;

    // the current master (local)
    private boolean used;

    // local
    private boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMoveDetection() {
        return moveDetection;
    }

    public void setMoveDetection(int moveDetection) {
        this.moveDetection = moveDetection;
    }

    public int getUserEnterRemind() {
        return userEnterRemind;
    }

    public void setUserEnterRemind(int userEnterRemind) {
        this.userEnterRemind = userEnterRemind;
    }

    public boolean isAutoDenfense() {
        return autoDenfense;
    }

    public void setAutoDenfense(boolean autoDenfense) {
        this.autoDenfense = autoDenfense;
    }

    public boolean isDefense() {
        return defense;
    }

    public void setDefense(boolean defense) {
        this.defense = defense;
    }

    public ArrayList<GuardTime> getGuardTimes() {
        return guardTimes;
    }

    public void setGuardTimes(ArrayList<GuardTime> guardTimes) {
        this.guardTimes = guardTimes;
    }

    public int getChatLevel() {
        return chatLevel;
    }

    public void setChatLevel(int chatLevel) {
        this.chatLevel = chatLevel;
    }

    public int getInsurance() {
        return insurance;
    }

    public void setInsurance(int insurance) {
        this.insurance = insurance;
    }

    public int getMemeryExtends() {
        return memeryExtends;
    }

    public void setMemeryExtends(int memeryExtends) {
        this.memeryExtends = memeryExtends;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Masters are the same when their ids are; lists of masters are searched with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MasterDetail)) {
            return false;
        }
        String otherId = ((MasterDetail) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
