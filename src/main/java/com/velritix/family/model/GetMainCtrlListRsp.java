/*
 * Response type extending JuanRspData that reads one MainctrlListData object from the JSON key
 * data; the object stays null if the key is missing.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MainctrlListData;

public class GetMainCtrlListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private MainctrlListData data;

    public MainctrlListData getData() {
        return data;
    }

    public void setData(MainctrlListData data) {
        this.data = data;
    }

}
