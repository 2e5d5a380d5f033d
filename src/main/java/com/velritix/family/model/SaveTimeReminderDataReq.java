package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.TimeReminderDataReq;

import java.util.ArrayList;

public class SaveTimeReminderDataReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private boolean overwrite;

    private ArrayList<TimeReminderDataReq> reminds;

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setReminds(ArrayList<TimeReminderDataReq> reminds) {
        this.reminds = reminds;
    }
}
