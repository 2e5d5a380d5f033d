package com.velritix.family.model;

import com.velritix.family.model.data.AppVersion;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.Location;

import java.util.ArrayList;

public class UpdateReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private ArrayList<AppVersion> modules;

    private Location location;

    private String net;

    public void setModules(ArrayList<AppVersion> modules) {
        this.modules = modules;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
