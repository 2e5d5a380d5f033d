/*
 * Returns log4j loggers by process name. The three-argument form also attaches a size-capped
 * rolling file in GlobalConstant.folderName to the root logger, so every logger writes there as
 * well.
 */
package com.nordatra.logservice.log;

import com.nordatra.commonapi.file.DeviceBrokenException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

public class Log4jHelper {

    public static Logger getLogger(String processName, String tag) throws DeviceBrokenException {
        return Logger.getLogger(processName);
    }

    /**
     * tag becomes the file name and tag4Native the layout pattern. Every call adds one more
     * appender to the root logger, and on any failure, such as an unset folder, it still returns
     * the named logger with no file output.
     */
    public static Logger getLogger(String processName, String tag, String tag4Native) {
        Logger logger = null;
        try {
            logger = Logger.getLogger(processName);
            addFileAppender(tag, tag4Native);
        } catch (Exception e) {
            e.printStackTrace();
            logger = Logger.getLogger(processName);
        }
        return logger;
    }

    /**
     * The process's log file: the root logger writes <log folder>/fileName with the pattern.
     */
    private static void addFileAppender(String fileName, String pattern) throws IOException, DeviceBrokenException {
        if (GlobalConstant.folderName == null) {
            throw new DeviceBrokenException();
        }
        // Appends to an existing file and rolls over at 2MB with one backup, so at most two files
        // exist.
        RollingFileAppender appender = new RollingFileAppender(new PatternLayout(pattern + "%n"),
                new File(GlobalConstant.folderName, fileName).getAbsolutePath(), true);
        appender.setMaxFileSize("2MB");
        appender.setMaxBackupIndex(1);
        Logger.getRootLogger().addAppender(appender);
    }
}
