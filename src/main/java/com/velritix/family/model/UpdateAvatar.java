package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdateAvatar extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String imgPath;

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
