package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdatePhone extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String newPhone;

    private String validCode;

    private String password;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
