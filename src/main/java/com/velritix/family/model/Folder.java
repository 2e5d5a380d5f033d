package com.velritix.family.model;

import java.io.Serializable;

public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    // animation name, <folder>.zip on the server
    private String folder;

    private String md5;

    public String getFolder() {
        return folder;
    }

    public String getMd5() {
        return md5;
    }
}
