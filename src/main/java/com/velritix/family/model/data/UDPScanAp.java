/*
 * Carries one flag string, set by the only constructor; the setter can replace it later.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

/**
 * 
 * 描述：UDP扫描手机热点数据类
 * 
 */
public class UDPScanAp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public UDPScanAp(String flg) {
        setFlag(flg);
    }

}
