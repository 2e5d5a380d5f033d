// Stand-in for Baidu push PushConstants: the login type of PushManager.startWork.
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;
}
