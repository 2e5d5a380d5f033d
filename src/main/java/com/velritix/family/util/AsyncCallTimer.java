/*
 * A one-shot timeout watchdog. begin starts a daemon Timer that calls the callback once, after
 * timeout milliseconds. finish cancels the pending call. The running flag makes a begin while
 * already armed do nothing, and both methods synchronize on the instance.
 */
package com.velritix.family.util;

import java.util.Timer;
import java.util.TimerTask;

public class AsyncCallTimer {
    private String tag;
    private Timer timer;
    private int timeout;
    private boolean running = false;
    private AsyncCallTimerCallback callback;

    public interface AsyncCallTimerCallback {
        void onCallTimeout(String tag, int timeout);
    }

    public AsyncCallTimer(String tag, int timeout, AsyncCallTimerCallback callback) {
        this.tag = tag;
        this.timeout = timeout;
        this.callback = callback;
    }

    public synchronized void begin() {
        if (!running) {
            running = true;
            // A daemon timer thread does not keep the process alive.
            timer = new Timer(true);
            final Timer armed = timer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The callback runs on the timer thread, outside the instance lock.
                    if (callback != null) {
                        callback.onCallTimeout(tag, timeout);
                    }
                    synchronized (AsyncCallTimer.this) {
                        // A task from an earlier arm may fire after finish and a new begin. It
                        // clears the state only if its own timer is still the current one, so it
                        // cannot disarm a newer begin.
                        if (timer == armed) {
                            running = false;
                            timer = null;
                        }
                    }
                    armed.cancel();
                }
            };
            timer.schedule(task, timeout);
        }
    }

    public synchronized void finish() {
        if (running) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }
}
