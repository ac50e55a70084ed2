/*
 * Gives screens access to billing data by reusing the purchases and product-detail LiveData held
 * by the app's BillingClientLifecycle instead of creating its own. As a result, every instance
 * observes the same sources. It also owns two SingleLiveEvent fields, one carrying
 * BillingFlowParams and one carrying a String.
 */
package com.example.subs3.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.example.subs3.SubApp;
import com.example.subs3.billingv3.SingleLiveEvent;

import java.util.List;
import java.util.Map;

public class BillingViewModel extends AndroidViewModel {

    private MutableLiveData<List<Purchase>> purchases;
    public MutableLiveData<Map<String, ProductDetails>> subsDetails;
    public MutableLiveData<Map<String, ProductDetails>> inappsDetails;


    public SingleLiveEvent<BillingFlowParams> buyEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> openPlayStoreSubscriptionsEvent = new SingleLiveEvent<>();

    public BillingViewModel(Application application) {
        super(application);
        // The cast requires the application to be a SubApp; any other Application type throws
        // ClassCastException here.
        final SubApp app = (SubApp)application;
        purchases = app.getBillingClientLifecycle().purchases;
        subsDetails = app.getBillingClientLifecycle().subSkuDetails;
        inappsDetails = app.getBillingClientLifecycle().inappSkuDetails;
    }
}
