/*
 * Request type extending JuanReqData that carries pushid, phone, passwd, tm and wifimac strings.
 * Each of them is null until its setter is called.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanReqData;

public class LoginReq extends JuanReqData {

    private String pushid;

    private static final long serialVersionUID = 1L;
    /**
     * Gson reads and writes this field under the key phonenum rather than phone.
     */
    @SerializedName("phonenum")
    private String phone;
    private String passwd;
    private String tm;
    private String wifimac;

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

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

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getWifimac() {
        return wifimac;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

}
