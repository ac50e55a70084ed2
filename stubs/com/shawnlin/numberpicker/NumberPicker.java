/*
 * Stand-in for com.shawnlin.numberpicker.NumberPicker (the library is not served): a row of a
 * minus button, the value and a plus button, keeping the value within min and max.
 */
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks a whole number between a minimum and a maximum.
 */
public class NumberPicker extends LinearLayout {

    private final TextView mValueView;
    private int mMinValue = 1;
    private int mMaxValue = 100;
    private int mValue = 1;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        // XML attributes such as the library's np_min, np_max or np_value are not read here.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> setValue(mValue - 1));
        mValueView = new TextView(context);
        mValueView.setGravity(Gravity.CENTER);
        mValueView.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> setValue(mValue + 1));
        addView(minus);
        addView(mValueView);
        addView(plus);
        showValue();
    }

    public int getValue() {
        return mValue;
    }

    /** Sets the value, kept within min and max. */
    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(value, mMaxValue));
        showValue();
    }

    /** Sets the minimum; the value is raised to it if below. */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        mMaxValue = Math.max(mMaxValue, minValue);
        setValue(mValue);
    }

    /** Sets the maximum; the value is lowered to it if above. */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mMinValue = Math.min(mMinValue, maxValue);
        setValue(mValue);
    }

    private void showValue() {
        mValueView.setText(String.valueOf(mValue));
    }
}
