/*
 * Gson-mapped "st" block of a push message, giving StatisticsUtil the report URL and the server
 * send time.
 */
package com.velritix.family.statistics.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatisticsPushSTData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * If empty or missing, StatisticsUtil uses its fallback URL.
     */
    private String url;

    @SerializedName("send")
    private long sendTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

}
