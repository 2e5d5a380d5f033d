/*
 * Starts AsyncTask instances so that on API level 11 and later they run in parallel on the shared
 * thread pool, and on earlier levels through plain execute. execute1 accepts any AsyncTask, and
 * execute accepts any CommonTask.
 */
package com.velritix.family.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.velritix.family.task.CommonTask;

/**
 * TaskUtils
 *
 * 异步任务执行（API 11 及以上使用线程池并行执行）
 *
 */
public class TaskUtils {
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute1(T task, P... params) {
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    @SuppressLint("NewApi")
    public static <P, T extends CommonTask> void execute(T task, P... params) {
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
