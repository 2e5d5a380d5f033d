/*
 * Gson-mapped holder for the "aps" block of a push message, kept as a field of StatisticsPushMsg.
 */
package com.velritix.family.statistics.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatisticsPushApsData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON key contains a hyphen, so it needs this explicit name.
     */
    @SerializedName("content-available")
    private boolean contentAvailable;

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

}
