/*
 * Response type extending JuanRspData that reads one MasterDetail object from the JSON key data;
 * the object stays null if the key is missing.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MasterDetail;

public class MasterDetailRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private MasterDetail data;

    public MasterDetail getData() {
        return data;
    }

    public void setData(MasterDetail data) {
        this.data = data;
    }

}
