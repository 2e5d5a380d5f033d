package com.velritix.family.model.data;

import java.io.Serializable;

public class FetchData implements Serializable {

    private static final long serialVersionUID = 1L;

    // -1 none, 0/1 pending, 2 active, 3 refused, 4 expired
    private int state;

    private String orderid;

    private String start;

    private String end;

    private String project;

    private String minlost;

    private String name;

    private String idtype;

    private String idno;

    private String phone;

    private String province;

    private String city;

    private String addr;

    private String zipcode;

    public int getState() {
        return state;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getProject() {
        return project;
    }

    public String getMinlost() {
        return minlost;
    }

    public String getName() {
        return name;
    }

    public String getIdtype() {
        return idtype;
    }

    public String getIdno() {
        return idno;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddr() {
        return addr;
    }

    public String getZipcode() {
        return zipcode;
    }
}
