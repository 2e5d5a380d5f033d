/*
 * Adds two strings, reqmainctl and ps, to JuanReqData. Both start as empty strings, so the getters
 * return null only if a setter stores null.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class BindMasterRequest extends JuanReqData {

    private String reqmainctl = "";
    private String ps = "";

    public String getReqmainctl() {
        return reqmainctl;
    }

    public void setReqmainctl(String reqmainctl) {
        this.reqmainctl = reqmainctl;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    private static final long serialVersionUID = 1L;

}
