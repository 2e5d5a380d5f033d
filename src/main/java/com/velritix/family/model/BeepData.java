/*
 * Adds one string field, beep, to the JuanReqMasterCmdData request type.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

public class BeepData extends JuanReqMasterCmdData {

    private String beep;

    public String getBeep() {
        return beep;
    }

    public void setBeep(String beep) {
        this.beep = beep;
    }

    private static final long serialVersionUID = 1L;

}
