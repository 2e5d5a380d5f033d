/*
 * Gson-mapped model of a push message. It holds the "mt" type, the "st" statistics block read by
 * StatisticsUtil.statisticsPushSuccess, the "aps" block and an id.
 */
package com.velritix.family.statistics.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatisticsPushMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("mt")
    private int type;

    /**
     * Null when the payload has no "st" key, and StatisticsUtil then sends no report.
     */
    @SerializedName("st")
    private StatisticsPushSTData statisticsPushSTData;

    @SerializedName("aps")
    private StatisticsPushApsData statisticsPushApsData;

    /**
     * No annotation, so the JSON key is "id". Its value is sent as the mid query parameter, and is
     * 0 if absent.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StatisticsPushSTData getStatisticsPushSTData() {
        return statisticsPushSTData;
    }

    public void setStatisticsPushSTData(StatisticsPushSTData statisticsPushSTData) {
        this.statisticsPushSTData = statisticsPushSTData;
    }

    public StatisticsPushApsData getStatisticsPushApsData() {
        return statisticsPushApsData;
    }

    public void setStatisticsPushApsData(StatisticsPushApsData statisticsPushApsData) {
        this.statisticsPushApsData = statisticsPushApsData;
    }

}
