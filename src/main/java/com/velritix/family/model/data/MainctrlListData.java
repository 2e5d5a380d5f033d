/*
 * Wraps the list that Gson reads from the JSON key mcids into the masters field. When that key is
 * absent, Gson leaves the list null, so callers must check it before iterating.
 */
package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述 mainctrl 列表数据类
 */
public class MainctrlListData implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("mcids")
    private ArrayList<MasterDetail> masters;

    public ArrayList<MasterDetail> getMasters() {
        return masters;
    }

    public void setMasters(ArrayList<MasterDetail> masters) {
        this.masters = masters;
    }

}
