/*
 * Carries a single boolean flag that is false until setRegisted is called or a mapper fills it.
 */
package com.velritix.family.model.data;

import java.io.Serializable;

public class Registed implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean registed;

    public boolean isRegisted() {
        return registed;
    }

    public void setRegisted(boolean registed) {
        this.registed = registed;
    }
}
