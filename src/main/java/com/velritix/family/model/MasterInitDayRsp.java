/*
 * Response type extending JuanRspData that reads one MasterInitDay object from the JSON key data;
 * the object stays null if the key is missing.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MasterInitDay;

public class MasterInitDayRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private MasterInitDay data;

    public MasterInitDay getData() {
        return data;
    }

    public void setData(MasterInitDay data) {
        this.data = data;
    }

}
