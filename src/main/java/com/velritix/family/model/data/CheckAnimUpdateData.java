package com.velritix.family.model.data;

import java.io.Serializable;

public class CheckAnimUpdateData implements Serializable {

    private static final long serialVersionUID = 1L;

    // config.json
    private String url;

    private String md5;

    private String vcode;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getVcode() {
        return vcode;
    }
}
