/*
 * Request type extending JuanReqData with an integer eventId, which defaults to 0, and receipt,
 * which starts at 1 unless a setter changes it.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class EventReceipt extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int eventId;
    private int receipt = 1;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getReceipt() {
        return receipt;
    }

    public void setReceipt(int receipt) {
        this.receipt = receipt;
    }

}
