package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

/**
 * 跳过wifi配网的数据格式
 */
public class SkipWifiConfigData extends JuanReqMasterCmdData {

    /**
     * False on a new instance because the field has no initializer, so a caller must call
     * setStart3GMode(true) to request that mode.
     */
    private boolean start3GMode;

    public boolean isStart3GMode() {
        return start3GMode;
    }

    public void setStart3GMode(boolean start3GMode) {
        this.start3GMode = start3GMode;
    }

    private static final long serialVersionUID = 1L;

}
