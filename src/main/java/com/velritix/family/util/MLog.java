/*
 * Static logging wrapper over log4j. Each logi, logd or loge overload finds a Logger for its label
 * and can first load a string resource by id through GlobalApplication.mApp. It then hands
 * printLog a level code, and printLog drops the message when it is empty or AppConfig.DEBUGGABLE
 * is false. getLog caches the Logger for the most recent tag in static fields shared by all
 * callers and is synchronized. Overloads given an empty label fall back to the "DEFAULT" logger.
 */
package com.velritix.family.util;

import android.text.TextUtils;

import com.velritix.family.AppConfig;
import com.velritix.family.GlobalApplication;

import org.apache.log4j.Logger;

/**
 * 输出调试LOG的工具类，仅仅是基本的LOG打印，信息输出，错误输出；仅在 AppConfig.DEBUGGABLE 时输出。
 * 级别：300 信息，301 调试，302 错误，303 错误（带异常）。
 */
public final class MLog {

    /**
     * Holds the Logger for lastTag only; asking for a different tag replaces it, so alternating
     * between two tags fetches a Logger on every call.
     */
    private static Logger logger = null;
    private static String lastTag = null;
    /**
     * volatile so the double-checked locking in getInstace publishes a fully built instance to
     * other threads.
     */
    private volatile static MLog instance = null;

    private MLog() {
    }

    public static MLog getInstace() {
        if (instance == null) {
            synchronized (MLog.class) {
                if (instance == null) {
                    instance = new MLog();
                }
            }
        }
        return instance;
    }

    /**
     * TextUtils.equals is null-safe, so the first call with a null tag counts as the same tag
     * (lastTag starts null) and creates a logger named "DEFAULT". A different tag, such as "A"
     * followed by "B", replaces both fields and calls Logger.getLogger with the tag as given, with
     * no "DEFAULT" substitution for an empty tag.
     */
    public synchronized static Logger getLog(String tag) {
        if (TextUtils.equals(tag, lastTag)) {
            if (logger == null) {
                logger = Logger.getLogger(TextUtils.isEmpty(tag) ? "DEFAULT" : tag);
            }
        } else {
            lastTag = tag;
            logger = Logger.getLogger(lastTag);
        }
        return logger;
    }

    public static Logger getLog() {
        return getLog("DEFAULT");
    }

    public static void logi(String label, String format) {
        if (TextUtils.isEmpty(label)) {
            logi(format);
            return;
        }
        Logger logger = getLog(label);
        if (logger == null) {
            logger = Logger.getLogger(label);
        }
        printLog(logger, 300, format);

    }

    public static void logi(String format) {
        Logger logger = getLog();
        if (logger == null) {
            logger = Logger.getLogger("DEFAULT");
        }
        printLog(logger, 300, format);

    }

    /**
     * The resource string is loaded before the label is checked. With an empty label, logi(int)
     * loads it a second time.
     */
    public static void logi(String label, int res) {
        try {
            // getString throws for an id that does not exist; the empty catch below drops that, so
            // nothing is logged and no error is reported.
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            if (TextUtils.isEmpty(label)) {
                logi(res);
                return;
            }
            Logger logger = getLog(label);
            if (logger == null) {
                logger = Logger.getLogger(label);
            }
            printLog(logger, 300, resStr);
        } catch (Exception e) {

        }
    }

    public static void logi(int res) {
        try {
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            Logger logger = getLog();
            if (logger == null) {
                logger = Logger.getLogger("DEFAULT");
            }
            printLog(logger, 300, resStr);
        } catch (Exception e) {

        }
    }
    
    
    public static void logd(String format) {
        Logger logger = getLog();
        if (logger == null) {
            logger = Logger.getLogger("DEFAULT");
        }
        printLog(logger, 301, format);

    }
    public static void logd(String label, String format) {
        if (TextUtils.isEmpty(label)) {
            logd(format);
            return;
        }
        Logger logger = getLog(label);
        if (logger == null) {
            logger = Logger.getLogger(label);
        }
        printLog(logger, 301, format);

    }
    
    public static void logd(int res) {
        try {
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            Logger logger = getLog();
            if (logger == null) {
                logger = Logger.getLogger("DEFAULT");
            }
            printLog(logger, 301, resStr);
        } catch (Exception e) {

        }
    }
    
    /**
     * Unlike logi(String, int), the label is checked before the resource is loaded, so an empty
     * label costs only one lookup.
     */
    public static void logd(String label, int res) {
        try {
            if (TextUtils.isEmpty(label)) {
                logd(res);
                return;
            }
            
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            Logger logger = getLog(label);
            if (logger == null) {
                logger = Logger.getLogger(label);
            }
            printLog(logger, 301, resStr);
        } catch (Exception e) {

        }
    }
    
    public static void loge(String format) {
        Logger logger = getLog();
        if (logger == null) {
            logger = Logger.getLogger("DEFAULT");
        }
        printLog(logger, 302, format);

    }
    
    public static void loge(String label, String format) {
        if (TextUtils.isEmpty(label)) {
            loge(format);
            return;
        }
        Logger logger = getLog(label);
        if (logger == null) {
            logger = Logger.getLogger(label);
        }
        printLog(logger, 302, format);

    }
    
    public static void loge(int res) {
        try {
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            Logger logger = getLog();
            if (logger == null) {
                logger = Logger.getLogger("DEFAULT");
            }
            printLog(logger, 302, resStr);
        } catch (Exception e) {

        }
    }
    
    public static void loge(String label, int res) {
        try {
            if (TextUtils.isEmpty(label)) {
                loge(res);
                return;
            }
            
            String resStr = GlobalApplication.mApp.getResources().getString(res);
            Logger logger = getLog(label);
            if (logger == null) {
                logger = Logger.getLogger(label);
            }
            printLog(logger, 302, resStr);
        } catch (Exception e) {

        }
    }
    
    /**
     * Uses level code 303, the only code for which printLog passes the throwable on to
     * logger.error.
     */
    public static void loge(String label, String msg, Throwable throwable) {
        if (TextUtils.isEmpty(label)) {
            loge(msg);
        }
        Logger logger = getLog(label);
        if (logger == null) {
            logger = Logger.getLogger(label);
        }
        printLog(logger, 303, msg, throwable);
    }
    
    /**
     * Calls logger.error directly and skips printLog, so neither the DEBUGGABLE check nor the
     * empty-message check applies here. The logged message object is the Integer 302.
     */
    public static void loge(String label, Throwable throwable) {
        Logger logger = getLog(label);
        if (logger == null) {
            logger = Logger.getLogger(label);
        }
        logger.error(Integer.valueOf(302), throwable);
    }

    /**
     * A null throwable means the 303 branch of the overload below logs the message alone.
     */
    private static void printLog(Logger logger, int state, String string) {
        printLog(logger, state, string, null);
    }

    private static void printLog(Logger logger, int state, String string, Throwable fex) {
        // The logger null check comes first, so a null logger returns before the string or the
        // flag is examined.
        if (logger == null || TextUtils.isEmpty(string) || !AppConfig.DEBUGGABLE) {
            return;
        }
        // A code outside 300–303 matches no branch and logs nothing. The throwable is only used
        // for 303; with any other code it is ignored.
        if (300 == state) {
            logger.info(string);
        } else if (301 == state) {
            logger.debug(string);
        } else if (302 == state) {
            logger.error(string);
        } else if (303 == state) {
            if (fex != null) {
                logger.error(string, fex);
            } else {
                logger.error(string);
            }
        }
    }
}
