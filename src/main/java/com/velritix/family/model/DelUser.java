package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class DelUser extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
