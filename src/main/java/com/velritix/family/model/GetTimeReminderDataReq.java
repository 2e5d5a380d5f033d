package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetTimeReminderDataReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int start;

    private int count;

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
