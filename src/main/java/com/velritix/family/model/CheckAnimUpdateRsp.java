/*
 * Response type extending JuanRspData that holds one CheckAnimUpdateData object, null until
 * assigned.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.CheckAnimUpdateData;
import com.velritix.family.model.data.JuanRspData;

public class CheckAnimUpdateRsp extends JuanRspData {

    private CheckAnimUpdateData data;

    public CheckAnimUpdateData getData() {
        return data;
    }

    public void setData(CheckAnimUpdateData data) {
        this.data = data;
    }

    private static final long serialVersionUID = 1L;

}
