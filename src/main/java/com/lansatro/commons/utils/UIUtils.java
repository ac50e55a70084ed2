/*
 * Builds coloured toasts and applies small window and view settings. Every toast goes through the
 * four-argument niceToast, which posts its work to the main looper, so views are built and shown
 * on the main thread whichever thread asked. The shorter forms fill in the context from
 * StaticContextHolder, a resource string and a duration. Sizes come from ScrProps, so they follow
 * the density read there.
 */
package com.lansatro.commons.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.commons.R;

/**
 * Window set-up and small view helpers, and "nice" toasts: a rounded label whose colour tells the
 * kind of message (grey info, green success, red error). Toasts may be asked for from any thread.
 */
public class UIUtils {

    private static final String TAG = "UIUtils";

    private static final float DISABLED_ALPHA = 0.3f;

    public enum TOAST_KIND {
        INFO(Color.rgb(0x42, 0x42, 0x42)),
        SUCCESS(Color.rgb(0x2e, 0x7d, 0x32)),
        ERROR(Color.rgb(0xc6, 0x28, 0x28));

        /**
         * The background colour that niceToast paints for this kind.
         */
        private final int mColor;

        TOAST_KIND(int color) {
            mColor = color;
        }
    }

    /**
     * Bound to the main looper when the class loads, so posted work always runs on the main
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void niceToast(Context context, String text, int duration, TOAST_KIND kind) {
        // The text and kind are captured now, but the toast is built only when the main thread
        // runs the task, so niceToast returns before anything is shown.
        sMainHandler.post(() -> {
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(Color.WHITE);
            int pad = ScrProps.scale(12);
            // Padding is 12 dp at the sides and half that, by integer division, at top and bottom:
            // at density 2.625, pad is 32 and the vertical padding 16.
            label.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(kind.mColor);
            bg.setCornerRadius(ScrProps.scale(8f));
            label.setBackground(bg);

            Toast toast = new Toast(context);
            toast.setDuration(duration);
            toast.setView(label);
            toast.show();
        });
    }

    public static void niceToast(String text, TOAST_KIND kind) {
        niceToast(StaticContextHolder.mCtx, text, Toast.LENGTH_SHORT, kind);
    }

    public static void niceToast(int textRes, TOAST_KIND kind) {
        // The string is looked up on the calling thread, before the post.
        niceToast(StaticContextHolder.mCtx.getString(textRes), kind);
    }

    public static void longToast(int textRes) {
        niceToast(StaticContextHolder.mCtx, StaticContextHolder.mCtx.getString(textRes),
                Toast.LENGTH_LONG, TOAST_KIND.INFO);
    }

    /**
     * Shows the generic error toast.
     */
    public static void unknownError() {
        niceToast(R.string.error, TOAST_KIND.ERROR);
    }

    /**
     * Logs the error and shows the generic error toast.
     */
    public static void unknownError(Throwable e) {
        Log.e(TAG, "error", e);
        // The error is logged with its stack trace under the UIUtils tag before the toast is
        // queued.
        unknownError();
    }

    /**
     * Must run before setContentView: a window without a title bar.
     */
    public static void basicWindowSetup(Activity activity) {
        // requestWindowFeature throws once the content is set, which is why the call order
        // matters.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Hides the status bar.
     */
    public static void makeFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Enables or disables the view and shows a disabled one faded.
     */
    public static void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Only alpha marks the state; 0.3 leaves a disabled view faint but still visible.
        button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    /**
     * Makes the dialog's width the given percentage of the screen width.
     */
    public static void setWidthPercent(Dialog dialog, int percent) {
        // Multiplying before dividing keeps the precision: a 1080-pixel width at 90 gives 97200 /
        // 100 = 972, whereas computing percent / 100 first would give 0.
        dialog.getWindow().setLayout(ScrProps.screenWidth * percent / 100,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
