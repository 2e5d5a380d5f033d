package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

public class MasterStatusSwitch extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    // 0 off, 1 on
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
