package com.velritix.family.model.data;

import com.velritix.family.AppConfig;

import java.io.Serializable;

/**
 * The app and api version sent with every request.
 */
public class ReqApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String os = AppConfig.APP_OS;

    private String name = AppConfig.APP_NAME;

    private String apiver = AppConfig.APP_API_VER;

    private String vname = AppConfig.CLIENT_VERSION_NAME;

    private int vcode = AppConfig.CLIENT_VERSION_CODE;
}
