/*
 * Holds an init flag, a bound-user count and two time values as a Serializable bean with plain
 * accessors. The two times are kept as raw strings; nothing here parses them, so any format checks
 * belong to the code that reads them.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

/**
 * 描述 主控状态数据类.
 */
public class MasterState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isinited;
    private int bindusers;
    private String lasterrtm;
    private String lastsuctm;

    public String getLastsuctm() {
        return lastsuctm;
    }

    public void setLastsuctm(String lastsuctm) {
        this.lastsuctm = lastsuctm;
    }

    public String getLasterrtm() {
        return lasterrtm;
    }

    public void setLasterrtm(String lasterrtm) {
        this.lasterrtm = lasterrtm;
    }

    /**
     * The doubled prefix follows the field name isinited, the same pattern as the init flag in
     * GetQrInfoData.
     */
    public boolean isIsinited() {
        return isinited;
    }

    public void setIsinited(boolean isInit) {
        this.isinited = isInit;
    }

    public int getBindusers() {
        return bindusers;
    }

    public void setBindusers(int bindusers) {
        this.bindusers = bindusers;
    }

}
