package com.velritix.family.model;

import java.io.Serializable;
import java.util.List;

public class FrameTime implements Serializable {

    private static final long serialVersionUID = 1L;

    // "HH:mm" section of the day; both empty: all day
    private String start;

    private String end;

    private List<Folder> folders;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public List<Folder> getFolders() {
        return folders;
    }
}
