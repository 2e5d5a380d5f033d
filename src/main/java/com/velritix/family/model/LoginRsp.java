package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.LoginData;

public class LoginRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
