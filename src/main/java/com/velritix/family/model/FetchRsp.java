/*
 * Response type extending JuanRspData that reads one FetchData object from the JSON key data.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.FetchData;
import com.velritix.family.model.data.JuanRspData;

public class FetchRsp extends JuanRspData {

    @SerializedName("data")
    private FetchData data;

    public FetchData getData() {
        return data;
    }

    public void setData(FetchData data) {
        this.data = data;
    }

    private static final long serialVersionUID = 1L;

}
