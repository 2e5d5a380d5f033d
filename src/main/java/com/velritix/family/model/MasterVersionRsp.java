/*
 * Response type extending JuanRspData that holds one MasterVersionData object.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MasterVersionData;

public class MasterVersionRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    /**
     * The Java field name differs from the JSON key, so Gson maps the key data onto
     * masterVersionData.
     */
    @SerializedName("data")
    private MasterVersionData masterVersionData;

    public MasterVersionData getMasterVersionData() {
        return masterVersionData;
    }

    public void setMasterVersionData(MasterVersionData masterVersionData) {
        this.masterVersionData = masterVersionData;
    }
}
