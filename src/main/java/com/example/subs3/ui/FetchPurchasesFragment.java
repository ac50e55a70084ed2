/*
 * Once attached, takes the app's BillingClientLifecycle and logs the union of the string sets
 * returned by the existing-subscription and existing-in-app queries. checkPurchases waits for the
 * client to signal a connection before it queries both kinds together. printPurchases subscribes
 * to that on a new thread and logs the result on the main thread.
 */
package com.example.subs3.ui;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.example.subs3.SubApp;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.google.common.collect.Sets;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@Deprecated
public class FetchPurchasesFragment extends Fragment {

  private static final String TAG = "FetchPurchasesFragment";

  private Runnable onReady;
  private Consumer<Throwable> onError;
  private BillingClientLifecycle billingClientLifecycle;

  public static FetchPurchasesFragment create(Runnable onReady, Consumer<Throwable> onError) {
    FetchPurchasesFragment f = new FetchPurchasesFragment();
    f.onReady = onReady;
    f.onError = onError;
    return f;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    Log.e(TAG, "onAttach: " );
    // billingClientLifecycle must be set before printPurchases runs, since checkPurchases
    // dereferences it; each of the three calls below subscribes separately and starts its own
    // query.
    billingClientLifecycle = ((SubApp) getContext().getApplicationContext()).getBillingClientLifecycle();
    printPurchases();
    printPurchases();
    printPurchases();
    Log.d("NO_ADS", noAds() + " ");
  }



  public Single<Sets.SetView<String>> checkPurchases() {
    // fromCallable emits the zipped Single itself, and the second flatMapSingle unwraps it.
    // firstOrError keeps only the result for the first connection signal and errors if the stream
    // ends without one. Sets.union keeps shared entries once, so subs {a} and inapps {a, b} give
    // {a, b}.
    return billingClientLifecycle.onClientConnected.subscribeOn(Schedulers.newThread()).doOnNext(connected-> {
              Log.d(TAG, "Billing connected. Syncing purchases..");
            }).flatMapSingle(c->Single.fromCallable(()->Single.zip(billingClientLifecycle.queryExistingSubs(), billingClientLifecycle.queryExistingInapps(), (subs, inapps)->{return Sets.union(subs, inapps);} ))).flatMapSingle((Single s) -> {return s;}).firstOrError();
  }

  public Single<Boolean> noAds() {
    return ((SubApp) getContext().getApplicationContext()).getLocalDataSource().anySku("all", "noads_sub");
  }

  public void printPurchases() {
    checkPurchases().observeOn(AndroidSchedulers.mainThread()).subscribe(refreshedSkuClasses -> {
      Log.d(TAG, "Persisted stuff: ");
      for (String s : refreshedSkuClasses) {
        Log.e(TAG, "!!!: " + s);
      }
    }, e -> {
      Log.e(TAG, "Error requesting purchases", e);
    });
  }
}
