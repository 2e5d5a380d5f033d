package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class SecurityTimeReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String start;

    private String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
