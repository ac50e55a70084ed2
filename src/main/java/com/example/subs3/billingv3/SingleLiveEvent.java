/*
 * Each observer is wrapped so that it is called only while a pending flag, raised by setValue, is
 * still up. The first observer to see the value lowers the flag.
 */
package com.example.subs3.billingv3;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that hands each new value to an observer once, so an event such as a purchase request
 * is not replayed after a configuration change.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, t -> {
            // compareAndSet lets one delivery through for each setValue. With two observers, only
            // the first one notified gets the value. An observer that subscribes again after a
            // rotation gets nothing until a new value is set.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // The flag must be raised before super.setValue, because that call dispatches to the
        // observers right away on the main thread.
        mPending.set(true);
        super.setValue(t);
    }
}
