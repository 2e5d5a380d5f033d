package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.MsgData;

import java.io.Serializable;
import java.util.List;

public class MsgOrderTimeRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MsgOrderTimeRspData data;

    public MsgOrderTimeRspData getData() {
        return data;
    }

    /**
     * The "data" object; its "messages" array holds the page of messages.
     */
    public static class MsgOrderTimeRspData implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<MsgData> messages;

        public List<MsgData> getMessages() {
            return messages;
        }
    }
}
