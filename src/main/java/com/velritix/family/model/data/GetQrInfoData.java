/*
 * Carries an init flag, a bound-user count, a version string, a feature string and an id as a
 * Serializable bean. Gson fills the fields by name, and two of them come from snake_case JSON keys
 * through @SerializedName. The getters and setters only read and write the stored values.
 */
package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetQrInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isinited;

    private int bindusers;

    @SerializedName("masterinit_version")
    private String masterinitVersion;

    @SerializedName("masterinit_feature")
    private String masterinitFeature;

    private String mcid;

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    /**
     * The doubled prefix comes from the field name isinited; Gson maps by field, so this accessor
     * name has no effect on the JSON key.
     */
    public boolean isIsinited() {
        return isinited;
    }

    public void setIsinited(boolean status) {
        this.isinited = status;
    }

    public int getBindusers() {
        return bindusers;
    }

    public void setBindusers(int bindusers) {
        this.bindusers = bindusers;
    }

    public String getMasterinitVersion() {
        return masterinitVersion;
    }

    public void setMasterinitVersion(String masterinitVersion) {
        this.masterinitVersion = masterinitVersion;
    }

    public String getMasterinitFeature() {
        return masterinitFeature;
    }

    public void setMasterinitFeature(String masterinitFeature) {
        this.masterinitFeature = masterinitFeature;
    }

}
