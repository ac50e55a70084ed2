/*
 * A plain data holder for a stored subscription, filled from a billing-library Purchase by
 * fromPurchase. Fields that fromPurchase leaves at their defaults (primaryKey 0,
 * activeUntilMillisec 0, and the trial, grace and hold flags false) are set by other code.
 */
package com.example.subs3.billingv3;

import com.android.billingclient.api.Purchase;

/**
 * One stored subscription, a row of the "subscriptions" table of PurchasesDatabase.
 */
public class SubscriptionStatus {
    public int primaryKey = 0;
    public String sku;
    public String purchaseToken;
    public boolean isEntitlementActive;
    public boolean willRenew;
    public Long activeUntilMillisec = 0L;
    public boolean isFreeTrial;
    public boolean isGracePeriod;
    public boolean isAccountHold;

    /**
     * Only the first product of the purchase is kept, as elsewhere in this module.
     */
    public static SubscriptionStatus fromPurchase(Purchase purchase) {
        SubscriptionStatus status = new SubscriptionStatus();
        status.sku = purchase.getProducts().get(0);
        status.purchaseToken = purchase.getPurchaseToken();
        // Only the PURCHASED state counts as active, so a pending purchase is stored without an
        // entitlement.
        status.isEntitlementActive = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        status.willRenew = purchase.isAutoRenewing();
        return status;
    }

    @Override
    public String toString() {
        // Leaves out the expiry and the trial, grace and hold flags.
        return "SubscriptionStatus{" +
                "primaryKey=" + primaryKey +
                ", sku='" + sku + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", isEntitlementActive=" + isEntitlementActive +
                ", willRenew=" + willRenew +
                '}';
    }
}
