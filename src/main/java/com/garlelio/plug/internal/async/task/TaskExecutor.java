/*
 * Runs background work on one shared pool of three daemon threads named "garlelio-task". Callers
 * reach it through INSTANCE or getInstance() and hand it Runnables through execute().
 */
package com.garlelio.plug.internal.async.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The small thread pool every backend request and file write runs on.
 */
public class TaskExecutor {

    public static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * The pool is fixed, so a fourth task waits in the queue until a thread is free. The threads
     * are daemons, so pending work does not keep the process alive.
     */
    public final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "garlelio-task");
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
