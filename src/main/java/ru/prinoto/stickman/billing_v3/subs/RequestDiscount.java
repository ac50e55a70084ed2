/*
 * Shows a discount-request dialog, and when its button is pressed, restarts the sale schedule so a
 * sale begins about thirty seconds later. Availability needs a perk and more than ten seconds
 * since the dialog was last shown.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.UIUtils;

import ru.prinoto.stickman.utils.analytics2.Analytics2;

/**
 * User can request a discount; the sale is then scheduled shortly after the request.
 */
public class RequestDiscount {
    private static final long TIMEOUT = 10_000;
    private static final String TAG = "RequestDiscount";
    private static final String LAST_DISCOUNT_REQUESTED = "last_discount_requested";

    /**
     * The request timestamp is stored as soon as the dialog is shown, whether or not the button is
     * pressed.
     */
    public static void show(Activity a) {
        MaterialDialog dlg = new MaterialDialog.Builder(a).customView(R.layout.discount_request, false).build();
        dlg.getCustomView().findViewById(R.id.request_discount).setOnClickListener(v -> {
            UIUtils.niceToast(a.getString(R.string.request_sent), UIUtils.TOAST_KIND.INFO);

            scheduleDiscount();
            Analytics2.event("discount_requested");

            dlg.dismiss();
        });
        dlg.show();

        // write it down
        PrefUtils.writeLong(LAST_DISCOUNT_REQUESTED, System.currentTimeMillis());
    }

    private static void scheduleDiscount() {
        // Clearing first matters because, once the new start passes, a leftover actual start would
        // make updateSaleState reuse the old end time instead of opening a fresh one-hour sale.
        SalePlanner.resetAll();
        SalePlanner.doScheduleInSeconds(30);
    }

    public static boolean isAvailable() {
        if (!Perks.has("offer_discount_request")) {
            return false;
        }

        return enoughTimeSinceLastUsed();
    }

    private static boolean enoughTimeSinceLastUsed() {
        SharedPreferences p = PrefUtils.getPrefs();
        long requested = p.getLong(LAST_DISCOUNT_REQUESTED, 0);

        // With no stored request the default 0 passes. A request at T stays blocked until T plus
        // 10,001 ms.
        boolean res = SalePlanner.nowTs() - requested > TIMEOUT;
        if (!res) {
            Log.d(TAG, "isAvailable: not yet");
        }
        return res;
    }
}
