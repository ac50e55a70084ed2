/*
 * The executor is created in onCreate and shut down in onDestroy. Each onStartCommand queues its
 * intent together with its startId, and the worker calls stopSelf with that id once the intent is
 * done.
 */
package ru.prinoto.stickman.features.share;

import android.app.Service;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service that handles its intents one at a time, in arrival order, on a single worker thread,
 * and stops itself when none is left, like android.app.IntentService. Destroying the service
 * interrupts the work in progress, so a long job can check Thread.interrupted() and stop early.
 */
public abstract class CustomIntentService extends Service {

    private final String mName;

    private ExecutorService mExecutor;

    public CustomIntentService(String name) {
        mName = name;
    }

    /**
     * Called on the worker thread for each intent passed to startService.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        // The worker thread takes the service's name.
        mExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, mName));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mExecutor.execute(() -> {
            try {
                onHandleIntent(intent);
            } finally {
                // Stops the service only when this was the last intent started.
                stopSelf(startId);
            }
        });
        // Not sticky: if the process is killed, the system does not restart the service to
        // redeliver intents still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running job and drops the intents still queued, which are
        // then never handled.
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
