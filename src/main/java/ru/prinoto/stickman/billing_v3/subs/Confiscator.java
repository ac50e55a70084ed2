/*
 * Revokes perks when the user is entitled to all of them but the store reports no purchases.
 * checkAndSeize pairs the store's purchase list with that entitlement check. It skips revocation
 * under the free-access country policy or when a marker file exists, and otherwise calls
 * confiscateAll. noConfiscate creates that marker file, which turns revocation off for later
 * checks.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.util.Log;

import com.lansatro.commons.utils.CountryPolicy;
import com.lansatro.commons.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import ru.prinoto.stickman.StickmanApp;
import com.example.subs3.IPurchases;
import com.example.subs3.PurchasesImpl;

public class Confiscator {

    public static final String NO_CONFISCATE = ".noconfiscate";
    private static final String TAG = "Confiscator";

    public static Single<Boolean> checkAndSeize(PurchasesImpl storePurchases) {
        // zipWith waits for both results, and the whole chain is subscribed on the io scheduler,
        // so the blocking confiscateAll call stays off the main thread.
        return storePurchases.fetchPurchases().zipWith(storePurchases.isEntitledToSingle(IPurchases.AVAILABLE_PERKS.ALL), (s, aBoolean) -> {
            boolean result = false;

            for (String p: s) {
                Log.d(TAG, "has: "+p);
            }

            // Either exemption returns false before entitlement is even looked at.
            if (CountryPolicy.shouldGiveFreeAccess() ||  checkNoConfiscate()) {
                Log.d(TAG, "Not confiscating, bc free shit");
                return false;
            }

            if (aBoolean) {
                // For example, entitlement to ALL with zero store purchases leads to confiscation
                // and a result of true. Any purchase in the list leaves access alone.
                if (s.isEmpty()) {
                    // доступ есть, но покупок в магазине нет
                    Log.d(TAG, "Confiscating!");
                    storePurchases.confiscateAll().blockingGet();
                    result = true;
                } else {
                    Log.d(TAG, "Not confiscating, bc legit");
                }
            } else {
                Log.d(TAG, "Nothing to see");
            }

            return result;
        }).subscribeOn(Schedulers.io());
    }

    private static boolean checkNoConfiscate() {
        return FileUtils.exists(new File(StickmanApp.sInstance.getFilesDir(), NO_CONFISCATE));
    }

    public static void noConfiscate() throws IOException {
        File noConf = new File(StickmanApp.sInstance.getFilesDir(), NO_CONFISCATE);
        // createNewFile returns false without error when the file already exists, so repeated
        // calls are harmless.
        noConf.createNewFile();
        Log.d(TAG, "noConfiscate");
    }

}
