/*
 * Creates named non-daemon threads at a fixed priority for thread pools. Every factory takes a
 * pool number from a static counter shared by all instances, and every thread takes a number from
 * its factory's own counter, giving names such as "acmeSonarPool-2-thread-3".
 */
package com.sdk.settings;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class PriorityThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final String namePrefix;
    private int priority;

    PriorityThreadFactory(int priority, String prefix) {
        SecurityManager s = System.getSecurityManager();
        this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "acme" + prefix + "Pool-" + poolCount.getAndIncrement() + "-thread-";
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(group, runnable, namePrefix + threadCount.getAndIncrement(), 0L);
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if (thread.getPriority() != priority) {
            thread.setPriority(priority);
        }

        return thread;
    }
}
