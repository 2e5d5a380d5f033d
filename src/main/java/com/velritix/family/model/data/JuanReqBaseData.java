/*
 * Base for request bodies that fill themselves when constructed: a new ReqApp, the current user id
 * from AccountUtil, and the login token when login data exists. Subclasses run this constructor
 * first, so every request they build carries these values.
 */
package com.velritix.family.model.data;

import com.velritix.family.util.AccountUtil;

import java.io.Serializable;

/**
 * @Description 带body的请求的数据类实现父类
 */
public class JuanReqBaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReqApp app;
    private String myid;

    private String token;

    /**
     * The values are read once, here. An instance built while there is no login data keeps a null
     * token until setToken is called.
     */
    public JuanReqBaseData() {
        setApp(new ReqApp());
        setMyid(AccountUtil.getUserId());
        LoginData data = AccountUtil.getLoginData();
        if (data != null)
            setToken(data.getToken());
    }

    public ReqApp getApp() {
        return app;
    }

    public void setApp(ReqApp app) {
        this.app = app;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
