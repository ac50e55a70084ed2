/*
 * Wraps the shared BillingClientLifecycle singleton for the UI. It builds billing flow parameters
 * for one-time products and subscription offers and posts them as events. It starts a
 * product-details query each time the billing client signals a connection. It also re-exposes the
 * singleton's purchase and product-detail LiveData.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.example.subs3.billingv3.SingleLiveEvent;
import com.example.subs3.billingv3.core.BillingClientLifecycle;

public class PurchasesViewModel extends AndroidViewModel {

    private static final String TAG = "PurchasesViewModel";

    /**
     * Must stay declared above the LiveData fields below, because field initializers run in
     * declaration order and those fields read from it.
     */
    BillingClientLifecycle lifecycle = BillingClientLifecycle.getInstance();

    public PurchasesViewModel(Application application) {
        super(application);
    }

    public SingleLiveEvent<BillingFlowParams> buyEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();

    /**
     * Wraps one product in a single-item params list and only posts the result on buyEvent; no
     * purchase is started here. postValue allows calling from any thread.
     */
    public void buyInapp(ProductDetails sku) {
        List<BillingFlowParams.ProductDetailsParams> skuList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(sku).build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(skuList)
                .build();
        buyEvent.postValue(flowParams);
    }

    /**
     * Same as buyInapp, except the single entry also carries the given subscription offer token.
     */
    public void buySubscription(ProductDetails sub, String offerToken) {
        List<BillingFlowParams.ProductDetailsParams> offerList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(sub)
                    .setOfferToken(offerToken)
                    .build());

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(offerList)
                    .build();

        buyEvent.postValue(flowParams);
    }

    public LiveData<Boolean> purchaseUpdateEvent = lifecycle.purchaseUpdateEvent;

    /**
     * Each connection signal triggers a details query on the main thread. Any stream error is
     * replaced by a new BillingConnectionException on errorEvent, so the original cause is not
     * passed on.
     */
    public void queryProductDetails() {
        lifecycle.onClientConnected.subscribeOn(Schedulers.newThread())
                .doOnNext(it -> Log.d(TAG, "Billing connected. Querying details.."))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> BillingClientLifecycle.getInstance().queryProductDetails(),
                    e -> {
                        errorEvent.postValue(new BillingClientLifecycle.BillingConnectionException());
                    });
    }

    /**
     * Both fields are the singleton's own LiveData objects, not copies, so its updates are seen
     * here directly.
     */
    public MutableLiveData<Map<String, ProductDetails>> subsDetails = lifecycle.subSkuDetails;
    public MutableLiveData<Map<String, ProductDetails>> inappsDetails = lifecycle.inappSkuDetails;

    public void consume(String sku) {
        lifecycle.consumeBySku(sku);
    }
}
