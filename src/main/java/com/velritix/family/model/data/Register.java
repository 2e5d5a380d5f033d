package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

public class Register extends JuanReqData {

    private static final long serialVersionUID = 1L;

    @SerializedName("phonenum")
    private String phone;

    private String passwd;

    @SerializedName("validcode")
    private String validCode;

    private String name;

    private String tm;

    private String pushid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }
}
