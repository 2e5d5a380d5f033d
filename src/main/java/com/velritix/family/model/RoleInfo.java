package com.velritix.family.model;

/**
 * Plain holder for a name and a user ID string, both null after construction.
 */
public class RoleInfo {

    private String mStrName;
    private String mStrUserID;

    public void setName(String strName) {

        mStrName = strName;
    }
    public String getName() {

        return mStrName;
    }

    public void setUserID(String strID) {

        mStrUserID = strID;
    }
    public String getUserID() {

        return mStrUserID;
    }

    public RoleInfo() {


    }

    /**
     * Joins the two values with two spaces, so name "A" and ID "7" give "A  7"; a field that was
     * never set prints as "null".
     */
    @Override
    public String toString() {
        return mStrName + "  " + mStrUserID;
    }
}
