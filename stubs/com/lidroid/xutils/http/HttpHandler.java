// Stand-in for xUtils 2 HttpHandler: one request of HttpUtils run on its executor; get() waits for it.
package com.lidroid.xutils.http;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class HttpHandler<T> {

    private final FutureTask<Void> task;

    public HttpHandler(FutureTask<Void> task) {
        this.task = task;
    }

    public Void get() throws InterruptedException, ExecutionException {
        return task.get();
    }
}
