/*
 * Returns true at once; its only effect is where it sits in a queue of tasks.
 */
package ru.prinoto.stickman.units.manifest;

import java.util.concurrent.Callable;

/**
 * Task that does nothing; scheduled to learn when every task queued before it has finished.
 */
public class DummyTask implements Callable<Boolean> {

    @Override
    public Boolean call() {
        return true;
    }
}
