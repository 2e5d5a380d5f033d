package com.velritix.family.model.data;

import java.io.Serializable;

public class UploadData implements Serializable {

    private static final long serialVersionUID = 1L;

    // URL of the uploaded image
    private String img;

    public String getImg() {
        return img;
    }
}
