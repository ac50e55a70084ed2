package com.example.subs3.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.example.subs3.SubApp;
import com.example.subs3.billingv3.core.BillingClientLifecycle;

public class RetrieveInapps extends FragmentActivity {

    private static final String TAG = "QUERY";
    private BillingClientLifecycle billingClientLifecycle;
    private BillingViewModel billingViewModel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        billingClientLifecycle = ((SubApp) getApplication()).getBillingClientLifecycle();
        // Although the observer is added after super.onCreate, it still gets ON_CREATE, because a
        // newly added lifecycle observer is brought up to the owner's current state.
        getLifecycle().addObserver(billingClientLifecycle);

        // The default factory builds BillingViewModel with the Application, since it extends
        // AndroidViewModel.
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);

    }
}
