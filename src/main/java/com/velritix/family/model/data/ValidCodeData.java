/*
 * Holds a code that Gson reads from the JSON key newcode, plus an int validtm mapped by its field
 * name. Missing keys leave the code null and validtm at 0.
 */
package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidCodeData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int validtm;
    @SerializedName("newcode")
    private String code;

    public int getValidtm() {
        return validtm;
    }

    public void setValidtm(int validtm) {
        this.validtm = validtm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
