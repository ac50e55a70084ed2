/*
 * Holds one product id and purchase token per entry, and turns a JSON document into a list of
 * these entries with Gson. The document's "subscriptions" array becomes the list, and the parser
 * returns null instead of throwing when parsing fails or yields nothing.
 */
package com.example.subs3.billingv3;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InappStatus {
    public static final String SKU_KEY = "sku";
    public static final String PURCHASE_TOKEN_KEY = "purchaseToken";
    public int primaryKey = 0;
    public String sku;
    public String purchaseToken;

    @Override
    public String toString() {
        return "SubscriptionStatus{" +
                "primaryKey=" + primaryKey +
                ", sku='" + sku + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }

    /**
     * Returns null when the JSON is malformed or when Gson produces no object, as for null input.
     * It can also return null if the document lacks a "subscriptions" array.
     */
    public static List<InappStatus> listFromJsonString(String dataString) {
        Gson gson = new Gson();
        try {
            InappStatusList list = gson.fromJson(dataString, InappStatusList.class);
            if (list != null) {
                return list.purchaseStatuses;
            }
        } catch (JsonSyntaxException e) {
            return null;
        }
        return null;
    }

    public class InappStatusList {
        /**
         * Binds the JSON key "subscriptions" to this field.
         */
        @SerializedName("subscriptions")
        List<InappStatus> purchaseStatuses;

        InappStatusList(List<InappStatus> purchaseStatuses) {
            this.purchaseStatuses = purchaseStatuses;
        }
    }


}
