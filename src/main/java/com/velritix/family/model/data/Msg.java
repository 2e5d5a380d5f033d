package com.velritix.family.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message; the server's message object, found under "data" of each entry of "messages".
 */
public class Msg implements Serializable {

    private static final long serialVersionUID = 1L;

    // 5 bind request, 6 SOS, 9 picture, 78 alarm, -1 date row built by the list
    private int category;

    private String content;

    // rows are grouped by it
    private String date;

    private String time;

    private String masterId;

    private String receiverUserid;

    // id of the bind request, answered by allowbind / denybind
    private int eventId;

    // 0 new; for a bind request 4 accepted, 5 rejected
    private int unread;

    private ArrayList<String> images;

    private ArrayList<String> voices;

    // parsed from the reply's "action", set by the caller
    private MsgAction msgAction;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getReceiverUserid() {
        return receiverUserid;
    }

    public int getEventId() {
        return eventId;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<String> getVoices() {
        return voices;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * A sample message for list tests; its content names the position, e.g. "content3".
     */
    public static Msg fromTest(int position) {
        Msg msg = new Msg();
        msg.setContent("content" + position);
        return msg;
    }
}
