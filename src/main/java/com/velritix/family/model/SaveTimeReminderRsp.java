package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;

import java.io.Serializable;
import java.util.List;

public class SaveTimeReminderRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private SaveTimeReminderRspData data;

    public SaveTimeReminderRspData getData() {
        return data;
    }

    /**
     * The "data" object with the ids of the saved reminders.
     */
    public static class SaveTimeReminderRspData implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<Integer> ids;

        public List<Integer> getIds() {
            return ids;
        }
    }
}
