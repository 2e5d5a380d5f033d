package com.velritix.family.model.data;

import java.io.Serializable;

public class InsuranceData implements Serializable {

    private static final long serialVersionUID = 1L;
}
