package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

public class MasterExpression extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    // emoji code
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
