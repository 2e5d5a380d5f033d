package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class InsuranceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String province;

    private String city;

    private String idno;

    private String idtype;

    private String zipcode;

    private String addr;

    private String phone;

    private String name;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }
}
