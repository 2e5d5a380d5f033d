package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

/**
 * A device paired with the robot (e.g. a sensor); sent as it is with DeviceManage/acceptDevice.
 */
public class Device extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    // 4 = sensor
    private int deviceType;

    // time of the last event
    private String eventtm;

    // 1~2 = low battery
    private int power;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getEventtm() {
        return eventtm;
    }

    public int getPower() {
        return power;
    }

    /**
     * Devices are the same when their ids are; lists of devices are searched with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        String otherId = ((Device) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
