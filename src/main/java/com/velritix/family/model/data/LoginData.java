package com.velritix.family.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String token;

    private String name;

    private String avatar;

    private String phone;

    private String passwd;

    private ArrayList<MasterDetail> masters;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public ArrayList<MasterDetail> getMasters() {
        return masters;
    }

    public void setMasters(ArrayList<MasterDetail> masters) {
        this.masters = masters;
    }
}
