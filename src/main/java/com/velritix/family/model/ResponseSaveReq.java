package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class ResponseSaveReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String question;

    private String response;

    // only when editing, so left out for a new entry
    private Integer id;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
