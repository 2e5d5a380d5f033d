package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class SetLevelReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int level;

    public void setLevel(int level) {
        this.level = level;
    }
}
