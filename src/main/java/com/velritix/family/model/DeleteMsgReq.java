package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

import java.util.List;

public class DeleteMsgReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> midList;

    public void setMidList(List<Integer> midList) {
        this.midList = midList;
    }
}
