package com.velritix.family.model.data;

import java.io.Serializable;

public class WifiResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    // "success" when the robot is on the network
    private String result;

    private String mainctl;

    public String getResult() {
        return result;
    }

    public String getMainctl() {
        return mainctl;
    }
}
