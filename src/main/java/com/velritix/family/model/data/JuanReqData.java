/*
 * Extends the base request body with the current master id from AccountUtil. That id is set after
 * the base constructor has filled app, user id and token.
 */
package com.velritix.family.model.data;

import com.velritix.family.util.AccountUtil;

/**
 * @Description 带body的请求的数据类实现
 */
public class JuanReqData extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String mainctl;

    public JuanReqData() {
        super();
        setMainctl(AccountUtil.getCurrentMasterId());
    }

    public String getMainctl() {
        return mainctl;
    }

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

}
