/*
 * Holds logging settings: the adb forwarding ports, an upload URL based on family.server, and the
 * log folder that Log4jHelper needs set first.
 */
package com.nordatra.logservice.log;

public class GlobalConstant {

    public static String folderName;
    public static final int LOG_PHONE_PORT = 28888;  //手机log输出端口
    public static final int LOG_PC_LOCAL_PORT = 22222;//pc log输出端口
    public static final String URL = System.getProperty("family.server", "http://test.logserver.example") + "/test/mainctrl/uploadlog.php";//文件上传URL

}
