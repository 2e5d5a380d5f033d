/*
 * Response type extending JuanRspData that reads one InsuranceData object from the JSON key data;
 * the object stays null if the key is absent.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.InsuranceData;
import com.velritix.family.model.data.JuanRspData;

public class InsuranceRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private InsuranceData data;

    public InsuranceData getData() {
        return data;
    }

    public void setData(InsuranceData data) {
        this.data = data;
    }
}
