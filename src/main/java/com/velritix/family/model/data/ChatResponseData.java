package com.velritix.family.model.data;

import java.io.Serializable;

public class ChatResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    // "1" = content is sent as aiActions
    private String type;

    private String content;

    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }
}
