/*
 * Shared executor with one thread and a SynchronousQueue: a task is accepted only while that
 * thread is free, otherwise RejectedExecutionException is thrown. isBusy reports a running task.
 */
package ru.prinoto.stickman.features.moviegen;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleTaskExecutor {
    public static final ThreadPoolExecutor instance = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new SynchronousQueue<>());

    public static boolean isBusy() {
        return instance.getActiveCount() != 0;
    }
}
