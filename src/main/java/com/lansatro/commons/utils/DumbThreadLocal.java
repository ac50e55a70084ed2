/*
 * Each thread gets its own value, which the factory makes on that thread's first get() and a
 * ThreadLocal keeps.
 */
package com.lansatro.commons.utils;

/**
 * A ThreadLocal that makes its value with the given factory the first time a thread asks for it.
 */
public class DumbThreadLocal<T> {

    /**
     * Makes the value for a thread.
     */
    public interface Factory<T> {
        T create();
    }

    private final ThreadLocal<T> mLocal = new ThreadLocal<>();
    private final Factory<T> mFactory;

    public DumbThreadLocal(Factory<T> factory) {
        mFactory = factory;
    }

    public T get() {
        T value = mLocal.get();
        // Null counts as unset, so a factory that returns null is called again on every get().
        if (value == null) {
            value = mFactory.create();
            mLocal.set(value);
        }
        return value;
    }
}
