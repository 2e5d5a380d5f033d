package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetQrInfoReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // the scanned QR text
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
