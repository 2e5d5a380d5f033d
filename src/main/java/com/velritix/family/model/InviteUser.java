package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class InviteUser extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
