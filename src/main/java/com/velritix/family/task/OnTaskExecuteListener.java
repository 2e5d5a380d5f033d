/*
 * Callback base with default bodies that only log their own name under O_TAG, so subclasses
 * override just the events they need. Two onFailed overloads exist: one with only the throwable,
 * and one that also carries a message object.
 */
package com.velritix.family.task;

import com.velritix.family.util.MLog;

public abstract class OnTaskExecuteListener {
    /**
     * Public and non-final, so a subclass can assign its own tag for these default log lines.
     */
    public String O_TAG = "OnTaskExecuteListener";
    
    /**
     * 运行前
     */
    public void onPreExecute() {
        MLog.logd(O_TAG, "onPreExecute");
    }

    /**
     * 取消
     */
    public void onCancelled() {
        MLog.logd(O_TAG, "onCancelled");
    }

    /**
     * 运行成功
     */
    public void onSucceed(Object o) {
        MLog.logd(O_TAG, "onSucceed");
    }

    /**
     * 运行出错
     */
    public void onFailed(Throwable th) {
        MLog.logd(O_TAG, "onFailed");
    }

    /**
     * 运行出错
     */
    public void onFailed(Throwable th, Object message) {
        MLog.logd(O_TAG, "onFailed");
    }
}
