/*
 * Adds one string, reqmainctl, to JuanReqData; it is null until the setter is called.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class BindMasterQuick extends JuanReqData {

    private String reqmainctl;

    public String getReqmainctl() {
        return reqmainctl;
    }

    public void setReqmainctl(String reqmainctl) {
        this.reqmainctl = reqmainctl;
    }

    private static final long serialVersionUID = 1L;

}
