package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

public class ChangeVolumeData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private int volume;

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
