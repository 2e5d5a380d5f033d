package com.nordatra.logservice.log;

import com.nordatra.commonapi.file.DeviceBrokenException;

import org.apache.log4j.Logger;

public class Log4jHelper {

    public static Logger getLogger(String processName, String tag) throws DeviceBrokenException {
        return Logger.getLogger(processName);
    }

    public static Logger getLogger(String processName, String tag, String tag4Native) {
        Logger logger = null;
        try {
            logger = Logger.getLogger(processName);
        } catch (Exception e) {
            e.printStackTrace();
            logger = Logger.getLogger(processName);
        }
        return logger;
    }
}
