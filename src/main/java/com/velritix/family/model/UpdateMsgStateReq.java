package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdateMsgStateReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int mid;

    // 4 accepted, 5 rejected
    private int state;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setState(int state) {
        this.state = state;
    }
}
