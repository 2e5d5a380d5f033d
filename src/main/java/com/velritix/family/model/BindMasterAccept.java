package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class BindMasterAccept extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // eventId of the bind request message
    private int reqId;

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }
}
