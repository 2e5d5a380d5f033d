package com.velritix.family.model.data;

import java.io.Serializable;

public class MasterInitDay implements Serializable {

    private static final long serialVersionUID = 1L;
}
