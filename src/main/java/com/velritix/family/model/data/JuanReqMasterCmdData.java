/*
 * Request data that takes both the token and the user id from the login data at construction.
 * Unlike the base request class, it reads the user id from the login data itself. mainctl is left
 * null for the caller to set.
 */
package com.velritix.family.model.data;

import com.velritix.family.util.AccountUtil;

import java.io.Serializable;

/**
 * @Description 不带body的请求的数据类实现
 */
public class JuanReqMasterCmdData implements Serializable {

    private static final long serialVersionUID = -1L;

    private String mainctl;
    private String token;
    private String myid;

    public JuanReqMasterCmdData() {
        // Any exception thrown while reading the login data is printed and swallowed, so
        // construction does not fail on it; token and myid then stay null.
        try {
            LoginData data = AccountUtil.getLoginData();
            if (data != null) {
                setToken(data.getToken());
                setMyid(data.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMainctl() {
        return mainctl;
    }

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }
}
