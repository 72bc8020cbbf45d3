// Stand-in for mPaaS xmedia (com.alipay.xmedia): a cancellable task with a priority, run by a scheduler.
package com.alipay.xmedia.serviceapi.task;

import android.util.Log;

public class APMTask<V> implements Runnable {
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_CANCELED = 3;

    private volatile boolean canceled;
    private int priority = Thread.NORM_PRIORITY;
    private String tag;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void cancel() {
        canceled = true;
        onStateChange(STATE_CANCELED);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void onStateChange(int state) {
    }

    public void logger(String tag, String message, Throwable ex, int level) {
        Log.println(level, tag, ex == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(ex));
    }

    /** The task body; the base task does nothing. */
    protected V execute() throws Exception {
        return null;
    }

    @Override
    public void run() {
        if (canceled) return;
        onStateChange(STATE_RUNNING);
        try {
            execute();
        } catch (Exception e) {
            logger(getClass().getSimpleName(), "task failed", e, Log.WARN);
        }
        onStateChange(STATE_FINISHED);
    }
}
