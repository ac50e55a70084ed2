/*
 * Settings entry that stores a color as its decimal string and edits it in a dialog holding a
 * ColorPicker. The OK button saves the picker's color. The default button resets both the picker
 * and the stored value to the color given through setDefaultColor, which is 0 until that is
 * called.
 */
package ru.prinoto.stickman;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lansatro.animation.R;

import ru.prinoto.stickman.editor2.holocolorpicker.ColorPicker;

public class ColorPreference extends DialogPreference {

    private int mDefaultColor;

    protected int mColor;

    private ColorPicker mColorPicker;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When nothing is persisted yet, the fallback is String.valueOf(mColor), which is "0" at
        // this point because the field still holds its default.
        String cs = getPersistedString(String.valueOf(mColor));
        if (!TextUtils.isEmpty(cs)) {
            mColor = Integer.parseInt(cs);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            String cs = getPersistedString(String.valueOf(mColor));
            if (!TextUtils.isEmpty(cs)) {
                mColor = Integer.parseInt(cs);
            }
        }
    }

    @Override
    protected View onCreateDialogView() {
        mColorPicker = new ColorPicker(getContext(), null);
        mColorPicker.setColor(mColor);
        return mColorPicker;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.setNeutralButton(R.string.default_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mColorPicker.setColor(mDefaultColor);
                saveColor(mDefaultColor);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveColor(mColorPicker.getColor());
            }
        });

        builder.setTitle("");
    }

    /**
     * The steps run in this order: set the field, persist the string, notify the change listener
     * (its return value is ignored), then refresh the preference views.
     */
    protected void saveColor(int color) {
        setColor(color);

        String value = String.valueOf(color);
        persistString(value);
        callChangeListener(value);
        notifyChanged();
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }
}
