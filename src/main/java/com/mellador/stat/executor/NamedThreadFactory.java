/*
 * Creates threads named prefix-0, prefix-1 and so on from an atomic counter; each thread lowers
 * itself to the given Android priority when it starts.
 */
package com.mellador.stat.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // Process.setThreadPriority without a thread id affects the calling thread, so it
                // must run here on the new thread rather than in newThread.
                Process.setThreadPriority(priority);

                super.run();
            }
        };
    }
}
