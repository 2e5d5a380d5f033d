package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UploadFile extends JuanReqData {

    private static final long serialVersionUID = 1L;

    // name of the multipart part that carries the file
    private String file;

    public void setFile(String file) {
        this.file = file;
    }
}
