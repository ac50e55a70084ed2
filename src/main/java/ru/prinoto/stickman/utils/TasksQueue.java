/*
 * Runs callables one at a time, in the order they are submitted, on a single executor thread. Each
 * result is exposed as an RxJava Single.
 */
package ru.prinoto.stickman.utils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TasksQueue {

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public <T> Single<T> schedule(Callable<T> task) {
        // The task is submitted as soon as schedule is called, not on subscribe. A computation
        // thread then blocks on the Future's get until the task finishes.
        return Single.fromCallable(mExecutor.submit(task)::get).subscribeOn(Schedulers.computation());
    }
}
