/*
 * Builds and shows small AlertDialogs and records one-shot flags in preferences. Each dialog is
 * created and shown in the same call, so callers keep no reference to it.
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.lansatro.animation2.databinding.PaidExportWarningBinding;
import com.lansatro.commons.utils.PrefUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Small dialogs shared by several screens.
 */
public class DialogUtils {

    private static final String PREF_ONE_SHOT = "oneshot.";

    /**
     * An error message with an OK button; onDismiss runs however the dialog closes.
     */
    public static void showGeneralErrorDialog(@Nonnull Activity activity, String message, @Nullable String title,
                                              @Nonnull Runnable onDismiss, boolean cancelable) {
        // A null button listener still closes the dialog on OK, so OK reaches the dismiss
        // listener, as back and outside taps do when cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .setOnDismissListener(dialog -> onDismiss.run());
        // Null and empty titles both leave the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * Runs action the first time it is asked for under this key, and never again.
     */
    public static void oneShot(@Nonnull Activity activity, @Nonnull String key, @Nonnull Runnable action) {
        if (PrefUtils.getBoolean(PREF_ONE_SHOT + key, false)) {
            return;
        }
        // The flag is stored before the action runs, so an action that throws is still never
        // retried.
        PrefUtils.writeBoolean(PREF_ONE_SHOT + key, true);
        action.run();
    }

    /**
     * Warns that exporting a long scene is paid; "see" opens the paywall.
     */
    public static void paidExportWarning(@Nonnull Activity activity) {
        PaidExportWarningBinding binding = PaidExportWarningBinding.inflate(activity.getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(binding.getRoot())
                .create();
        binding.paidExportSee.setOnClickListener(v -> {
            // The dialog closes first so it is not left showing behind the paywall; purchase
            // decides whether the paywall opens on the sale.
            dialog.dismiss();
            activity.startActivity(IntentConnections.purchase(activity));
        });
        binding.paidExportNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
