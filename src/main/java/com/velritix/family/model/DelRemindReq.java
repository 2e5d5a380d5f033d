package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class DelRemindReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
}
