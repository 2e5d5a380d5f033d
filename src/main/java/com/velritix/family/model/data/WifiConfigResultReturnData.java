/*
 * Holds a device id and two booleans as a Serializable bean; both booleans stay false until they
 * are set.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

/**
 * @Description wifi配网接收服务器返回(设备上报)对应的数据类
 */
public class WifiConfigResultReturnData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String deviceID;
    private boolean clientReceived;
    private boolean isClent;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean isClientReceived() {
        return clientReceived;
    }

    public void setClientReceived(boolean clientReceived) {
        this.clientReceived = clientReceived;
    }

    /**
     * The getter is named isClent and not isIsClent, unlike the doubled-prefix accessors used for
     * isinited in other classes here.
     */
    public boolean isClent() {
        return isClent;
    }

    public void setClent(boolean isClent) {
        this.isClent = isClent;
    }

}
