package com.example.subs3.billingv3;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {
    /**
     * A single thread runs disk work one task at a time, in submission order.
     */
    public Executor diskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; more wait in a queue.
     */
    public Executor networkIO = Executors.newFixedThreadPool(3);
}
