/*
 * Holds four version-related strings as a Serializable bean with plain accessors; no conversion or
 * validation is applied to them.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

/**
 * @Description 主控版本升级数据类
 */
public class MasterVersionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String IMEI;
    private String rom;
    private String mcu;
    private String app;

    public String getIMEI() {
        return IMEI;
    }

    /**
     * The parameter is named iMEI, so the assignment can write the field IMEI without a this
     * prefix.
     */
    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getMcu() {
        return mcu;
    }

    public void setMcu(String mcu) {
        this.mcu = mcu;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

}
