package com.velritix.family.model;

import java.io.Serializable;
import java.util.List;

public class FrameTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Folder> folders;

    public List<Folder> getFolders() {
        return folders;
    }
}
