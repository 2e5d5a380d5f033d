/*
 * Response type extending JuanRspData that holds one WifiResultData object, null until assigned.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.WifiResultData;

public class GetConfigWifiResultRsp extends JuanRspData {

    private WifiResultData data;

    public WifiResultData getData() {
        return data;
    }

    public void setData(WifiResultData data) {
        this.data = data;
    }

    private static final long serialVersionUID = 1L;

}
