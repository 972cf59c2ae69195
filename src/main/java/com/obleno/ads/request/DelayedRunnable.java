/*
 * Pairs a tracking task with its delay in milliseconds for startTracking to post.
 */
package com.obleno.ads.request;

class DelayedRunnable {
    public Runnable task;

    public int delayMillis;

    public DelayedRunnable(final Runnable task, final int delayMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
    }
}
