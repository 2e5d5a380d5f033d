/*
 * Hands a request and its network response to an executor, wrapped in a Runnable. One constructor
 * builds an executor that posts each task to an Android Handler; the other uses any executor it is
 * given.
 */
package com.velritix.family.videomonitor.net;

import android.os.Handler;

import com.nordatra.basic.Request;

import java.util.concurrent.Executor;

public class ExecutorDelivery implements ResponseDelivery {

    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Posting instead of running in place moves the task to the handler's looper
                // thread, even when execute is called from a background thread.
                handler.post(command);
            }
        };
    }

    public ExecutorDelivery(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void postResponse(Request<?> request, NetworkResponse response) {
        executor.execute(new ExecutorDelivery.DeliveryRunnable(request, response));
    }

    class DeliveryRunnable implements Runnable {
        public DeliveryRunnable(Request<?> request, NetworkResponse response) {

        }

        @Override
        public void run() {

        }
    }
}
