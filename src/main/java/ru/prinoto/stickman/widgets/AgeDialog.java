/*
 * Decides whether the user counts as an adult from a stored "userAge" preference, and asks for a
 * birthday only when shouldCheckAge holds. ensureAge either answers at once or shows an
 * explanation dialog, and dismissing it opens a date picker. The picked date is turned into whole
 * years, stored, and passed to the OnAgeDecided callback. A stored 0 means no age was given.
 */
package ru.prinoto.stickman.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CountryPolicy;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.UIUtils;

import java.util.Calendar;
import java.util.Locale;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class AgeDialog {

    /**
     * Ages of 13 and up count as adult, and 12 counts as a child.
     */
    private static final int ADULT_AGE = 13;

    public enum AGE {
        NOT_SPECIFIED, CHILD, ADULT
    }

    public interface OnAgeDecided {
        void onAgeEnsured(boolean adult);
    }

    public static boolean isAdult() {
        // When no check applies, every user counts as adult.
        return !shouldCheckAge() || getAge() == AGE.ADULT;
    }

    public static void ensureAge(@Nonnull Activity activity, @Nonnull OnAgeDecided onDecided) {
        if (!shouldCheckAge()) {
            onDecided.onAgeEnsured(true);
            return;
        }

        if (getAge() == AGE.NOT_SPECIFIED) {
            // In this branch the callback runs later, from the date picker, rather than before
            // ensureAge returns.
            show(activity, onDecided);
            Analytics2.event("age_ask");
        } else {
            onDecided.onAgeEnsured(getAge() == AGE.ADULT);
        }
    }

    private static boolean shouldCheckAge() {
        // only in USA or when the country is unknown
        return !BuildType.isAmazon() && !BuildType.isDev()
                && !BuildType.isHuaweiFree()
                && (CountryPolicy.isUSA() || CountryPolicy.isUnknown());
    }

    public static AGE getAge() {
        // setBirthday never stores an age of 3 or less, so 0 can only mean the age was never set.
        int age = PrefUtils.getInt("userAge", 0);
        if (age == 0) {
            return AGE.NOT_SPECIFIED;
        }
        return age >= ADULT_AGE ? AGE.ADULT : AGE.CHILD;
    }

    private static void show(@Nonnull Activity activity, OnAgeDecided onDecided) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.age_request_title)
                .content(R.string.age_request_summary)
                .positiveColor(activity.getResources().getColor(R.color.bright_blue))
                .positiveText(android.R.string.ok)
                .neutralColor(activity.getResources().getColor(com.lansatro.commons.R.color.light_grey))
                .neutralText(R.string.privacy_policy)
                .onNeutral((dialog, which) -> {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://policy.example/privacy"));
                        EnvUtils.startActivitySafely(activity, i);
                });

        MaterialDialog dlg = builder.build();
        // Every dismissal of the dialog opens the date picker, so the user always reaches the
        // birthday step.
        dlg.setOnDismissListener((i) -> setBirthday(activity, onDecided));
        dlg.show();
    }

    public static void setBirthday(@Nonnull Activity activity, OnAgeDecided onDecided) {
        DatePickerDialog.OnDateSetListener startDateListener = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar calendarBirthday = Calendar.getInstance();
            calendarBirthday.set(year, monthOfYear, dayOfMonth);

            // Milliseconds between now and the picked date, divided by one day in milliseconds
            // (86,400,000).
            long days = (Calendar.getInstance().getTime().getTime() - calendarBirthday.getTime().getTime())
                    / 86400000L;
            int age;
            if (days < 0L) {
                age = 0;
            } else {
                // Uses 365-day years, so 4745 days gives 13; leap days can make the result one
                // year high near a birthday.
                age = (int) (days / 365L);
            }

            // A future date or an age of 3 or less is not stored: the prompt toast shows and the
            // picker opens again. The picker opens on today, so accepting it unchanged gives age 0.
            if (age <= 3) {
                UIUtils.niceToast(R.string.age_request_summary, UIUtils.TOAST_KIND.INFO);
                setBirthday(activity, onDecided);
            } else {
                PrefUtils.writeInt("userAge", age);
                UIUtils.niceToast(String.format(Locale.getDefault(),
                        activity.getString(R.string.age_request_set), age), UIUtils.TOAST_KIND.SUCCESS);

                // onDecided may be null when setBirthday is called directly.
                if (onDecided != null) {
                    onDecided.onAgeEnsured(getAge() == AGE.ADULT);
                }

                Analytics2.event("age_set_" + (getAge() == AGE.ADULT ? "adult" : "kid"));
            }
        };

        Calendar now = Calendar.getInstance();

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                startDateListener,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));

        // Limits the years shown to 1930 through the current year.
        dpd.setYearRange(1930, now.get(Calendar.YEAR));
        dpd.setCancelText(""); // no cancel button
        dpd.setScrollOrientation(DatePickerDialog.ScrollOrientation.HORIZONTAL);
        dpd.showYearPickerFirst(true);

        dpd.show(activity.getFragmentManager(), "agePicker");
    }
}
