package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class ControlDefenceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
