package com.velritix.family.model;

public class MasterCharacter {

    private String name;

    // chat level, 0 or 10
    private int level;

    private int avatarResId;

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatarResId(int avatarResId) {
        this.avatarResId = avatarResId;
    }
}
