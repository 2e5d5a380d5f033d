package com.velritix.family.model.data;

/**
 * Robot command body {"action": "Module/method", "data": command data}, posted as it is.
 */
public class JuanHttpMasterCmd {

    private String action;

    private Object data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
