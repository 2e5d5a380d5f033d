package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetConfigWifiResultReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // Wi-Fi setup session id
    private String from;

    public void setFrom(String from) {
        this.from = from;
    }
}
