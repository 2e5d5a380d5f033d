package com.velritix.family.model.data;

import java.io.Serializable;

/**
 * Response envelope {result, msg, data}; result 0 is success. Subclasses declare "data".
 */
public class JuanRspData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int result;

    // error text when result is not 0
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
