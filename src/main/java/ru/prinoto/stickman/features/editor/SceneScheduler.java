/*
 * Holds one shared RxJava scheduler backed by a single named thread and cannot be instantiated.
 */
package ru.prinoto.stickman.features.editor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * Single background thread on which scene model work, such as copying frames, runs in order.
 */
public class SceneScheduler {

    /**
     * One thread only, so work scheduled here runs one task at a time in submission order.
     */
    public static final Scheduler instance = Schedulers.from(
            Executors.newSingleThreadExecutor(r -> new Thread(r, "scene_thread")));

    private SceneScheduler() {}

}
