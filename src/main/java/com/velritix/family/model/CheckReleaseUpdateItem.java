package com.velritix.family.model;

import java.io.Serializable;

public class CheckReleaseUpdateItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
