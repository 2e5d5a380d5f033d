package com.velritix.family.model.data;

import java.io.Serializable;

public class TimeReminderDataReq implements Serializable {

    private static final long serialVersionUID = 1L;

    // only when editing, so left out for a new reminder
    private Integer id;

    private String content;

    private String timer;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }
}
