package com.velritix.family.model.data;

public class NearHeartReqData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
