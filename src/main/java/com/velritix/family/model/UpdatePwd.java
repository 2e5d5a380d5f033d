package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdatePwd extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String oldPasswd;

    private String newPasswd;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOldPasswd(String oldPasswd) {
        this.oldPasswd = oldPasswd;
    }

    public void setNewPasswd(String newPasswd) {
        this.newPasswd = newPasswd;
    }
}
