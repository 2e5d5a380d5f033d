package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqBaseData;

public class GetMsgByTimeWithoutMcidData extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;

    private int start;

    private int count;

    private boolean reverse;

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
