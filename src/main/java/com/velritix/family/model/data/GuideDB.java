package com.velritix.family.model.data;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A guide shown once, stored in guide.db and keyed by the guide name.
 */
public class GuideDB {

    @Id
    private String guideName;

    // 1 = the guide has been shown
    private int guideFlag;

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public int getGuideFlag() {
        return guideFlag;
    }

    public void setGuideFlag(int guideFlag) {
        this.guideFlag = guideFlag;
    }
}
