/*
 * Stand-in for com.wdullaer.materialdatetimepicker.date.DatePickerDialog 3.x (the served versions
 * need the pre-AndroidX support library): an android.app.DialogFragment that shows the platform's
 * date picker within the year range and reports the date set.
 */
package com.wdullaer.materialdatetimepicker.date;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Asks for a date; the listener gets it when the user sets it.
 */
public class DatePickerDialog extends DialogFragment {

    /** Receives the date set (month from 0). */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    /** Direction the picker scrolls in. */
    public enum ScrollOrientation {
        HORIZONTAL,
        VERTICAL
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private String mCancelText;

    /** @return a dialog that starts at the given date (month from 0) */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    /** Limits the dates to the years from minYear to maxYear. */
    public void setYearRange(int minYear, int maxYear) {
        // There is no check here; the library throws IllegalArgumentException when maxYear is
        // below minYear.
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    /** Sets the cancel button's text; an empty text leaves the button out. */
    public void setCancelText(String cancelText) {
        mCancelText = cancelText;
    }

    /** Has no effect: the platform picker lays itself out. */
    public void setScrollOrientation(ScrollOrientation orientation) {
    }

    /** Has no effect: the platform picker opens on its calendar. */
    public void showYearPickerFirst(boolean yearPickerFirst) {
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Nothing is saved for recreation here, unlike the library, which keeps its date and
        // range, so a restored dialog gets year, month and day 0.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (picker, year, month, day) -> {
                    if (mListener != null) {
                        mListener.onDateSet(this, year, month, day);
                    }
                }, mYear, mMonth, mDay);
        Calendar min = Calendar.getInstance();
        min.set(mMinYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.set(mMaxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        if (mCancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, TextUtils.isEmpty(mCancelText) ? null : mCancelText,
                    (DialogInterface.OnClickListener) null);
        }
        return dialog;
    }
}
