package com.velritix.family.model.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pass-through push message {"id", "mt", "mcid", "title", "aps": {"content"}}.
 */
public class PushMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    @SerializedName(value = "mt", alternate = {"type"})
    private int type;

    private String mcid;

    private String title;

    private Aps aps;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMcid() {
        return mcid;
    }

    public String getTitle() {
        return title;
    }

    public Aps getAps() {
        return aps;
    }

    public static class Aps implements Serializable {
        private static final long serialVersionUID = 1L;

        private String content;

        public String getContent() {
            return content;
        }
    }
}
