/*
 * Response type extending JuanRspData that reads one GetQrInfoData object from the JSON key data;
 * the object stays null if the key is missing.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.GetQrInfoData;
import com.velritix.family.model.data.JuanRspData;

public class GetQrInfoRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private GetQrInfoData data;

    public GetQrInfoData getData() {
        return data;
    }

    public void setData(GetQrInfoData data) {
        this.data = data;
    }

}
