/*
 * Adds one wifimac string to JuanReqData; it is null until set.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class ResetWifiMacReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String wifimac;

    public String getWifimac() {
        return wifimac;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

}
