package com.velritix.family.task;

import android.os.AsyncTask;

/**
 * Base of the app's tasks. doInBackground leaves its result in object, or its failure in excption,
 * and returns whether it succeeded; the listener (may be null) then gets onSucceed(object) or
 * onFailed(excption) on the main thread.
 */
public abstract class CommonTask extends AsyncTask<Object, Integer, Boolean> {

    protected Object object;

    protected Exception excption;

    // set once the task has been cancelled
    public boolean isCancelled = false;

    private OnTaskExecuteListener listener;

    public CommonTask(OnTaskExecuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (result != null && result) {
            listener.onSucceed(object);
        } else {
            listener.onFailed(excption);
        }
    }

    /**
     * Marks the task cancelled at once and interrupts its work; the listener then gets
     * onCancelled instead of a result.
     */
    public void cancel() {
        isCancelled = true;
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isCancelled = true;
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
