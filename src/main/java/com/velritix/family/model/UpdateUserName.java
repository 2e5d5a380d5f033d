package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdateUserName extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
