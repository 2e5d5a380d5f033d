package com.velritix.family.model.data;

import java.io.Serializable;

public class UploadRecordeVoiceData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }
}
