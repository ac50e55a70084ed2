/*
 * Plain holder of two package-private purchase flags, without behaviour.
 */
package com.example.subs3.billingv3;

public class PurchasesInfo {

    boolean lifetimeUnlock;
    boolean noAdsSubscription;
}
