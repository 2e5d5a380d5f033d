package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdateUserRemark extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String newName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
