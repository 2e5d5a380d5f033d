package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetChatResponseReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
