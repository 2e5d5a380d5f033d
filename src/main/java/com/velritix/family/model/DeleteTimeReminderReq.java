package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

import java.util.List;

public class DeleteTimeReminderReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> ids;

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
