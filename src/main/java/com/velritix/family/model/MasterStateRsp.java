/*
 * Response type extending JuanRspData that reads one MasterState object from the JSON key data,
 * exposed through getData.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MasterState;

public class MasterStateRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private MasterState data;

    public MasterState getData() {
        return data;
    }

    public void setData(MasterState data) {
        this.data = data;
    }

}
