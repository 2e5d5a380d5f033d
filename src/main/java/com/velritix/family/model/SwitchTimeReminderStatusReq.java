package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class SwitchTimeReminderStatusReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int id;

    // 0 off, 1 on
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
