package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

import java.util.List;

public class ResponseDelReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> id;

    public void setId(List<Integer> id) {
        this.id = id;
    }
}
