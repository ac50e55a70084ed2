/*
 * Counts saves in preferences. On the first call where the count reaches the threshold, it shows a
 * dialog once: a question whose yes swaps in a rating panel, whose button opens the store page for
 * this package.
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lansatro.animation2.databinding.Apprater2Binding;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;

import javax.annotation.Nonnull;

/**
 * Asks once, after a few saved scenes, whether the user likes the app, and if so offers to rate it
 * in the store.
 */
public class AppRater {

    private static final String PREF_SAVES = "apprater.saves";
    private static final String PREF_OFFERED = "apprater.offered";

    private static final int SAVES_BEFORE_OFFER = 3;

    /**
     * Counts a save; returns true if the question was shown this time.
     */
    public static boolean maybeOffer(@Nonnull Activity activity) {
        // The count grows on every call, even after the offer has been made; it only gates the
        // first offer.
        int saves = PrefUtils.getInt(PREF_SAVES, 0) + 1;
        PrefUtils.writeInt(PREF_SAVES, saves);

        // Example: the third save gives saves 3, which is not below 3, so the dialog shows unless
        // PREF_OFFERED is already set.
        if (saves < SAVES_BEFORE_OFFER || PrefUtils.getBoolean(PREF_OFFERED, false)) {
            return false;
        }
        // Set before the dialog shows, so closing it without answering still uses up the single
        // offer.
        PrefUtils.writeBoolean(PREF_OFFERED, true);

        Apprater2Binding b = Apprater2Binding.inflate(activity.getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(b.getRoot()).create();

        // First the question; yes leads to the offer to rate, no closes.
        b.appraterLayGreat.setVisibility(View.GONE);
        b.appraterLayFuck.setVisibility(View.GONE);
        b.appraterYes1Yes2.setVisibility(View.GONE);
        // appraterNo1Yes2 stays hidden on every path through this dialog.
        b.appraterNo1Yes2.setVisibility(View.GONE);

        b.appraterNo1.setOnClickListener(v -> dialog.dismiss());
        b.appraterYes1.setOnClickListener(v -> {
            b.appraterLayMain.setVisibility(View.GONE);
            b.appraterMsg.setVisibility(View.GONE);
            b.appraterYes1.setVisibility(View.GONE);
            b.appraterNo1.setVisibility(View.GONE);
            b.appraterLayGreat.setVisibility(View.VISIBLE);
            b.appraterYes1Yes2.setVisibility(View.VISIBLE);
        });
        b.appraterYes1Yes2.setOnClickListener(v -> {
            dialog.dismiss();
            Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()));
            EnvUtils.startActivitySafely(activity, market);
        });

        dialog.show();
        return true;
    }
}
