package com.velritix.family.model.data;

public class Beep {

    private String name;

    private int rawId;

    public String getName() {
        return name;
    }

    public int getRawId() {
        return rawId;
    }
}
