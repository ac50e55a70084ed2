/*
 * Wires the app into SceneConnection and sets up billing. setupConnections fills the connection's
 * hooks with app singletons and a purchase adapter. tryFetchPurchases creates the billing client
 * off the main thread and registers it with the process lifecycle. It then fetches purchases and
 * stops enforcing ads when any are found.
 */
package ru.prinoto.stickman;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.example.subs3.IPurchases;
import com.example.subs3.PurchasesImpl;
import com.example.subs3.billingv3.core.BillingClientLifecycle;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.connections.IPurchase;
import ru.prinoto.stickman.editor2.connections.SceneConnection;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.AdsUtils;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.analytics2.Analytics2;
import ru.prinoto.stickman.widgets.Tutorials;

class InitStickmanHelper {


    public static void setupConnections(StickmanApp app) {
        SceneConnection connection = SceneConnection.instance();
        // manifest
        connection.manifest = (packName) -> Completable.fromSingle(
                Manifest.getInstance().requestReloadCustomPack())

                .andThen(Completable.fromAction(() -> {
                    // Runs only after the custom-pack reload finishes; the assets are loaded under
                    // the pack name with an "@:" prefix.
                    SceneManager.getInstance()
                            .getCurrentStage().mUnitsAssets.loadCustomItemAssets("@:" + packName);
                }));

        // Scene
        connection.currentScene = SceneManager.getInstance();

        // Purchase
        IPurchase purchase = new IPurchase() {
            @Override
            public boolean isUnlocked() {
                // Counts as unlocked only when entitled to AVAILABLE_PERKS.ALL.
                return app.getPurchases().isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.ALL);
            }

            @Override
            public void launchPurchaseActivity(@Nonnull Context context) {
                context.startActivity(IntentConnections.purchase(context));
            }
        };

        // The adapter is emitted to purchaseSubject for subscribers and also kept in the purchase
        // field for direct reads.
        connection.purchaseSubject.onNext(purchase);
        connection.purchase = purchase;

        // Dialogs
        connection.dialogs = Tutorials::showDialog;

        // Settings
        connection.settings = StickmanApp.getSettings();

        connection.analytics = Analytics2::event;

        // Notification that app has been initialized.

        connection.appReady = () -> app.mInitialized.isReady();
    }

    public static Completable tryFetchPurchases(StickmanApp app) {
        // Each call creates a new single-thread executor whose thread is named init_pur_thread.
        Scheduler initPurchasesScheduler =
                Schedulers.from(Executors.newSingleThreadExecutor(r ->
                        new Thread(r, "init_pur_thread")));

        // Client creation runs on the init thread, the middle step on the main thread, and the
        // fetch back on the init thread.
        return Single.fromCallable(() -> BillingClientLifecycle.makeInstance(app))
                .subscribeOn(initPurchasesScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .map(billingClientLifecycle -> {

                    // Lifecycle observers must be added on the main thread, hence the switch
                    // above. The PurchasesImpl is stored on the app before purchases are fetched.
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(billingClientLifecycle);

                    app.mPurchases = new PurchasesImpl(billingClientLifecycle);
                    app.mPurchases.launchPurchase = () ->
                            app.startActivity(IntentConnections.purchase(app));

                    return app.mPurchases;
                })
                .observeOn(initPurchasesScheduler)
                .flatMap((presenter) -> ((PurchasesImpl) presenter).fetchPurchases())
                .doOnError((throwable) -> {
                    // Errors are logged here and then dropped by onErrorComplete, so the returned
                    // Completable always completes and never fails.
                    Log.e("INIT_PURCH", "Billing is not available");
                })
                .doOnSuccess((response) -> {
                    // Forced ads are lifted only when the fetch returns at least one purchase; an
                    // empty result leaves the setting as it was.
                    if (!response.isEmpty()) {
                        Log.d("INIT_PURCH", "Got real purchases, not enforcing ads");
                        AdsUtils.doEnforceAdsInExchangeForFreeShit(false);
                    }
                })
                .ignoreElement()
                .onErrorComplete();
    }
}
