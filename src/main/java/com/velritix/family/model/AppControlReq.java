package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

/**
 * Play control request; RPCHelper.appControl turns the service into the action.
 */
public class AppControlReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String service;

    public String getService() {
        return service;
    }
}
