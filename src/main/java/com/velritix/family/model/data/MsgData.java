package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of "messages": the message id and the message itself, plus the list's line flags.
 */
public class MsgData implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("mid")
    private int msgId;

    @SerializedName("data")
    private Msg msg;

    private boolean showTopLine;

    private boolean showBottomLine;

    public int getMsgId() {
        return msgId;
    }

    public Msg getMsg() {
        return msg;
    }

    public boolean isShowTopLine() {
        return showTopLine;
    }

    public void setShowTopLine(boolean showTopLine) {
        this.showTopLine = showTopLine;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    public void setMsgs(Msg msg) {
        this.msg = msg;
    }
}
