/*
 * Holds one id string with a getter and setter; unlike the other data classes here, it does not
 * implement Serializable.
 */
package com.velritix.family.model.data;

/**
 * 描述 路由器(主控)类.
 */
public class Master {

    // 主控 ID
    private String mcid;

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }
}
