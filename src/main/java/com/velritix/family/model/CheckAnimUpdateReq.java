package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class CheckAnimUpdateReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String net;

    private String vcode;

    public void setNet(String net) {
        this.net = net;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
