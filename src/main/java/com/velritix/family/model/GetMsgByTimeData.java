package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class GetMsgByTimeData extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // message id to page from, -1 = newest
    private int start;

    private int count;

    private boolean reverse;

    private int category;

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
