package com.velritix.family.model.data;

/**
 * Request body {"action": ..., "data": request model}.
 */
public class JuanHttp {

    private String action;

    private Object data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
