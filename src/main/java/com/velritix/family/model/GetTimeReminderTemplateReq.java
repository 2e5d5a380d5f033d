package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetTimeReminderTemplateReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String tag;

    private int start;

    private int count;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
