/*
 * Values are created in the background, and mLoading guards against starting a second load for a
 * key whose load is already running. Each constructor picks one way to announce a ready value and
 * leaves the other field null, and announce() checks which one was set.
 */
package com.lansatro.commons.utils;

import android.content.Intent;
import android.util.LruCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * An LRU cache whose values are made in the background. get() answers at once: the cached value,
 * or the stub while createValue runs on an io thread. When a value is ready it is cached and
 * announced, either by posting the event that the factory makes on EventBus, or by
 * the local broadcast of the given action.
 */
public abstract class AsyncLruCache<K, V> {

    private final LruCache<K, V> mCache;
    /**
     * Keys whose load is still running. Access is synchronized on the set itself, because the load
     * callbacks run on io threads.
     */
    private final Set<K> mLoading = new HashSet<>();
    private final Supplier<Object> mEventFactory;
    private final String mBroadcastAction;

    /**
     * @param eventFactory makes the EventBus event that announces a value
     */
    public AsyncLruCache(Supplier<Object> eventFactory, int capacity) {
        mCache = new LruCache<>(capacity);
        mEventFactory = eventFactory;
        mBroadcastAction = null;
    }

    /**
     * @param broadcastAction the action of the local broadcast that announces a value
     */
    public AsyncLruCache(int capacity, String broadcastAction) {
        mCache = new LruCache<>(capacity);
        mEventFactory = null;
        mBroadcastAction = broadcastAction;
    }

    /**
     * Makes the value; runs on an io thread.
     */
    public abstract V createValue(K key);

    /**
     * What get() answers while the value is being made.
     */
    public abstract V createStub(K key);

    public V get(K key) {
        // Null here means missing. If createValue returns null, Single.fromCallable fails with a
        // NullPointerException, the error branch clears the key, and every later get() starts a
        // new load.
        V value = mCache.get(key);
        if (value != null) {
            return value;
        }
        synchronized (mLoading) {
            // add returns false when the key is already loading. Repeated get() calls during one
            // load therefore start only one background job, though each call still gets a new
            // stub.
            if (mLoading.add(key)) {
                load(key);
            }
        }
        // A stub is made on every miss, including while the load runs.
        return createStub(key);
    }

    /**
     * Forgets the key's value, so the next get() makes it again.
     */
    public void remove(K key) {
        // A load already running for this key is not stopped; when it finishes, it puts its value
        // back in the cache.
        mCache.remove(key);
    }

    private void load(K key) {
        Single.fromCallable(() -> createValue(key))
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    // The value is cached before the key leaves mLoading, so a get() in between
                    // finds the value and does not start a second load.
                    mCache.put(key, value);
                    synchronized (mLoading) {
                        mLoading.remove(key);
                    }
                    // The announcement comes only after caching, so a listener that calls get() on
                    // the event receives the real value.
                    announce();
                }, error -> {
                    // Clearing the key on failure lets the next get() try again.
                    synchronized (mLoading) {
                        mLoading.remove(key);
                    }
                    error.printStackTrace();
                });
    }

    private void announce() {
        if (mEventFactory != null) {
            EventBus.getDefault().post(mEventFactory.get());
        } else {
            // Relies on StaticContextHolder.mCtx having been set before the first broadcast.
            LocalBroadcastManager.getInstance(StaticContextHolder.mCtx).sendBroadcast(new Intent(mBroadcastAction));
        }
    }
}
