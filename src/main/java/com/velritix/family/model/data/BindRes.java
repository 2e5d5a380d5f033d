package com.velritix.family.model.data;

import java.io.Serializable;

public class BindRes implements Serializable {

    private static final long serialVersionUID = 1L;

    // true: bound now; false: the request went to the manager
    private boolean bind;

    public boolean isBind() {
        return bind;
    }
}
