package com.velritix.family.model.data;

public class Monitor {

    private String name;

    private int state;

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }
}
