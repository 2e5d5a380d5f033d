/*
 * Describes one guide step with int resource ids for the title, image, text and button label, a
 * show-button flag, an int flag and a click listener. The full constructor sets all seven values
 * at once, and the accessors read or replace each one separately.
 */
package com.velritix.family.model.data;

import android.view.View;

import java.io.Serializable;

public class Guide implements Serializable {
    private static final long serialVersionUID = 1L;

    private int showTitle;//关联的界面

    private int showDrawId;//第一次登陆显示的图片
    private int showStrId;//第一次登陆显示的文字
    private boolean isShowBtn;//第一次登陆是否显示按钮
    private int initFlag;

    private int btnResId;
    private View.OnClickListener clickListener;

    public Guide() {
    }

    /**
     * The arguments title, drawId and strId go into showTitle, showDrawId and showStrId; the rest
     * go into fields of the same name. The empty constructor leaves the ints at 0, the flag false
     * and the listener null.
     */
    public Guide(int title, int drawId, int strId, boolean isShowBtn, int initFlag, int btnResId, View.OnClickListener clickListener) {
        this.showTitle = title;
        this.showDrawId = drawId;
        this.showStrId = strId;
        this.isShowBtn = isShowBtn;
        this.initFlag = initFlag;
        this.btnResId = btnResId;
        this.clickListener = clickListener;
    }

    public int getShowDrawId() {
        return showDrawId;
    }

    public void setShowDrawId(int showDrawId) {
        this.showDrawId = showDrawId;
    }

    public int getShowStrId() {
        return showStrId;
    }

    public void setShowStrId(int showStrId) {
        this.showStrId = showStrId;
    }

    /**
     * This reads the field isShowBtn, but its setter is named setIsShowBtn, so the two accessors
     * do not share one naming pattern.
     */
    public boolean isShowBtn() {
        return isShowBtn;
    }

    public void setIsShowBtn(boolean isShowBtn) {
        this.isShowBtn = isShowBtn;
    }

    public int getInitFlag() {
        return initFlag;
    }

    public void setInitFlag(int initFlag) {
        this.initFlag = initFlag;
    }

    public int getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(int showTitle) {
        this.showTitle = showTitle;
    }

    public int getBtnResId() {
        return btnResId;
    }

    public void setBtnResId(int btnResId) {
        this.btnResId = btnResId;
    }

    /**
     * This returns null when the empty constructor was used and no setter call followed, so
     * callers should check it before invoking it.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
