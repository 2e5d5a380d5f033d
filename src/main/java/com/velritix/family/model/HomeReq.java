/*
 * Request type extending JuanReqData whose source string is "phone" unless a setter replaces it.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class HomeReq extends JuanReqData {

    private String source = "phone";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private static final long serialVersionUID = 1L;

}
