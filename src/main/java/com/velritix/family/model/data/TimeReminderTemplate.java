package com.velritix.family.model.data;

import java.io.Serializable;

public class TimeReminderTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
