package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;

/**
 * "data" is a comma separated feature list, e.g. "voice_note_v1,voice_wifi_config_v1".
 */
public class GetMasterFeatureRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
