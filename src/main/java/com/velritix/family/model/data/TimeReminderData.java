package com.velritix.family.model.data;

import java.io.Serializable;

public class TimeReminderData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String content;

    // HH:mm
    private String timer;

    // 0 off, 1 on
    private int status;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTimer() {
        return timer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
