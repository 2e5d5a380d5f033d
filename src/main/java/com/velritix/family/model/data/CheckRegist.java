package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

public class CheckRegist extends JuanReqData {

    private static final long serialVersionUID = 1L;

    @SerializedName("phonenum")
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
