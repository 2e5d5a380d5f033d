/*
 * Response type extending JuanRspData that unwraps a nested JSON shape. The object under data
 * holds an array under list, which Gson reads into a list of TimeReminderData.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.TimeReminderData;

import java.io.Serializable;
import java.util.List;

public class TimeReminderDataRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private TimeReminderRspData data;

    public TimeReminderRspData getData() {
        return data;
    }

    public void setData(TimeReminderRspData data) {
        this.data = data;
    }

    /**
     * Inner wrapper for the object under data, so {"data":{"list":[...]}} fills messages. If list
     * is missing, messages stays null, while an empty array gives an empty list.
     */
    public static class TimeReminderRspData implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("list")
        private List<TimeReminderData> messages;

        public List<TimeReminderData> getMessages() {
            return messages;
        }

        public void setMessages(List<TimeReminderData> messages) {
            this.messages = messages;
        }
    }
}
