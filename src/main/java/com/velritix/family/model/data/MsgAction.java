/*
 * Extracts an action and its filter from a pushed JSON string during construction. parseJson walks
 * data.messages[0].data.action, and parseAction copies four strings and passes the nested filter
 * object to parseFilter. Only the first message is read. When a step is missing or parsing fails,
 * the affected fields stay null, because each stage either returns early or catches and prints the
 * exception.
 */
package com.velritix.family.model.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 推送过来的action内容对应的数据类
 */
public class MsgAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String actionType;
    private String actionAddress;
    private String actionStartpos;
    private String actionEndpos;

    private String filterCategory;
    private String filterLocation;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionAddress() {
        return actionAddress;
    }

    public void setActionAddress(String actionAddress) {
        this.actionAddress = actionAddress;
    }

    public String getActionStartpos() {
        return actionStartpos;
    }

    public void setActionStartpos(String actionStartpos) {
        this.actionStartpos = actionStartpos;
    }

    public String getActionEndpos() {
        return actionEndpos;
    }

    public void setActionEndpos(String actionEndpos) {
        this.actionEndpos = actionEndpos;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterLocation() {
        return filterLocation;
    }

    public void setFilterLocation(String filterLocation) {
        this.filterLocation = filterLocation;
    }

    /**
     * Parsing happens only in this constructor. A null or empty string leaves every field null,
     * and the setters can overwrite parsed values afterwards.
     */
    public MsgAction(String semUseJson) {
        parseJson(semUseJson);
    }

    private void parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // optJSONObject returns null when data is missing; the next call then throws a
            // NullPointerException, which the catch below absorbs.
            JSONObject dataObject = jsonObj.optJSONObject("data");
            JSONArray jsonArr = dataObject.optJSONArray("messages");
            if (jsonArr == null || jsonArr.length() <= 0)
                return;
            // Only the first message is used. The entry is cast to JSONObject, so an entry that is
            // not an object throws ClassCastException, which is caught below.
            JSONObject obj = (JSONObject) jsonArr.get(0);
            JSONObject messagesData = obj.optJSONObject("data");
            // If the message has no data object, messagesData is null and this line throws into
            // the catch. If only action is missing, parseAction receives null and returns.
            JSONObject actionObject = messagesData.optJSONObject("action");
            parseAction(actionObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAction(JSONObject obj) {
        if (obj == null)
            return;
        try {
            // optString returns an empty string for a missing key, so after a successful parse
            // these four fields are empty rather than null when their keys are absent.
            actionType = obj.optString("type");
            actionAddress = obj.optString("address");
            actionStartpos = obj.optString("startpos");
            actionEndpos = obj.optString("endpos");
            // A missing filter object gives null here; parseFilter then returns at once, and both
            // filter fields stay null.
            parseFilter(obj.optJSONObject("filter"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFilter(JSONObject obj) {
        if (obj == null)
            return;
        try {
            filterCategory = obj.optString("category");
            filterLocation = obj.optString("location");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
