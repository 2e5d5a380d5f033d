package com.velritix.family.model.data;

import java.io.Serializable;

public class AppVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    // package name
    private String name;

    private String vcode;

    public void setName(String name) {
        this.name = name;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
