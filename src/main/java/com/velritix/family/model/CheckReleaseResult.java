/*
 * Response type extending JuanRspData whose JSON data array becomes a list of
 * CheckReleaseUpdateItem. An empty array gives an empty list, and a missing key leaves the list
 * null.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;

import java.util.List;

public class CheckReleaseResult extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<CheckReleaseUpdateItem> updateItems;

    public List<CheckReleaseUpdateItem> getUpdateItems() {
        return updateItems;
    }

    public void setUpdateItems(List<CheckReleaseUpdateItem> updateItems) {
        this.updateItems = updateItems;
    }

}
