/*
 * Shows the testfragment layout and, on each start, asks a PurchasesImpl built on the shared
 * BillingClientLifecycle for purchases, logging every returned string.
 */
package com.example.subs3.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.example.subs3.IPurchases;
import com.example.subs3.PurchasesImpl;
import com.example.subs3.R;
import com.example.subs3.billingv3.core.BillingClientLifecycle;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FetchPurchasesTestActivity extends FragmentActivity {

  private static final String TAG = "FetchPurchasesTestActiv";

  private IPurchases mPurchases;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.testfragment);
    mPurchases = new PurchasesImpl(BillingClientLifecycle.getInstance());
  }

  /**
   * Calling this from onStart rather than onCreate repeats the fetch each time the activity
   * becomes visible again.
   */
  @Override protected void onStart() {
    super.onStart();
    printPurchases();
  }

  public void printPurchases() {

    // Results are moved to the main thread before logging, and errors go to the second callback,
    // so a failed query is logged instead of going unhandled.
    mPurchases.fetchPurchases().observeOn(AndroidSchedulers.mainThread()).subscribe(refreshedSkuClasses -> {
        Log.d(TAG, "Persisted stuff: ");
        for (String s : refreshedSkuClasses) {
            Log.e(TAG, "!!!: " + s);
        }
    }, e -> {
        Log.e(TAG, "Error requesting purchases", e);
    });
  }
}
