/*
 * Serializable request body describing the client. It fixes the OS field as "android" and the
 * network as "wifi", and records the package name and client version code.
 */
package com.velritix.family.model;

import com.velritix.family.AppConfig;
import com.velritix.family.GlobalApplication;

import java.io.Serializable;

public class CheckRelease implements Serializable {

    private String OS;
    private String net;
    private String application;

    /**
     * Requires GlobalApplication.mApp to be set already, because its getPackageName is called
     * here. For example, a version code of 12 makes application end in ",versioncode:12". The net
     * value is always "wifi", whatever the real connection is.
     */
    public CheckRelease() {

        StringBuilder sb = new StringBuilder();
        sb.append(
                String.format("packname:%s,versioncode:%s",
                        GlobalApplication.mApp.getPackageName(),
                        AppConfig.CLIENT_VERSION_CODE)
                );
        this.setOS("android");
        this.setNet("wifi");
        this.setApplication(sb.toString());
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String oS) {
        OS = oS;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    private static final long serialVersionUID = 1L;
}
