/*
 * Wraps a ThreadPoolExecutor whose threads come from NamedThreadFactory at background priority;
 * execute and getExecutor both expose the same pool.
 */
package com.mellador.stat.executor;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private final static int corePoolSize = 4;// 线程池的基本大小
    private final static int maxPoolSize = 6;// 线程池最大数量
    private final static int keepAliveSeconds = 4;// 线程活动保持时间
    private final static String threadNamePrefix = "paf-stat-thread-pool";
    private final Executor executor;

    /**
     * 初始化线程池
     */
    public TaskExecutor() {
        NamedThreadFactory threadFactory = new NamedThreadFactory(threadNamePrefix, Process.THREAD_PRIORITY_BACKGROUND);
        // The queue is unbounded, and ThreadPoolExecutor adds threads beyond the core size only
        // when the queue is full. So at most 4 threads run: with 10 pending tasks, 4 run while 6
        // wait.
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingDeque<>();
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                taskQueue,
                threadFactory
        );
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Executor getExecutor() {
        return executor;
    }
}
