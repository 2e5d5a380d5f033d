/*
 * Response type extending JuanRspData that holds one BindRes object, null until assigned.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.BindRes;
import com.velritix.family.model.data.JuanRspData;

public class RequestBindRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;

    private BindRes data;

    public BindRes getData() {
        return data;
    }

    public void setData(BindRes data) {
        this.data = data;
    }

}
