/*
 * Serializable value pairing a master identifier with a success flag; both fields stay at their
 * defaults (null and false) until the setters run.
 */
package com.velritix.family.model.push;

import java.io.Serializable;

public class WifiConfigResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String masterId;
    private boolean success;

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
