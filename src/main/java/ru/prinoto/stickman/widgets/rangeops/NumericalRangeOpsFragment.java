/*
 * Dialog for choosing a frame range with two number pickers that show 1-based frame numbers. setup
 * supplies the scene and caption and must come before view creation, or the dialog dismisses
 * itself. setInitialRange stores 0-based bounds and the frame count, and updateValues copies them
 * into the pickers once a view exists. Each picker's listener pushes the other so the start never
 * exceeds the end, and OK hands both values to the callback before dismissing.
 */
package ru.prinoto.stickman.widgets.rangeops;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lansatro.animation2.R;

import javax.annotation.Nullable;

import ru.prinoto.stickman.units.Scene;

public class NumericalRangeOpsFragment extends DialogFragment implements IRangeOps {

    private Scene mScene;
    private IRangeCallback mRangeCallback;
    private String mCaption;

    private NumberPicker mPicker1;
    private NumberPicker mPicker2;

    private int mInitStart;
    private int mInitEnd;
    private int mFramesNumber;

    public void setup(Scene scene, String caption) {
        mScene = scene;
        mCaption = caption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.numerical_range_picker, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // No title bar, and touches outside do not close the dialog, so only OK or Cancel ends it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Moves focus to OK so that neither picker holds it when the dialog appears.
            getView().findViewById(R.id.ok).requestFocus();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (mScene == null) {
            dismiss();
            return;
        }

        mPicker1 = (NumberPicker) view.findViewById(R.id.numberPicker1);
        mPicker2 = (NumberPicker) view.findViewById(R.id.numberPicker2);

        // Raising the start above the end drags the end up with it, and the listener below does
        // the reverse. For example, start 7 with end 5 sets the end to 7.
        mPicker1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() > mPicker2.getValue()) {
                mPicker2.setValue(picker.getValue());
            }
        });
        mPicker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() < mPicker1.getValue()) {
                mPicker1.setValue(picker.getValue());
            }
        });

        if (mCaption != null) {
            TextView txt = ((TextView) view.findViewById(R.id.range_caption));
            txt.setText(mCaption);
        }

        view.findViewById(R.id.ok)
                .setOnClickListener(v -> {
                    if (mRangeCallback != null) {
                        // The values are passed as shown, 1-based, not as the 0-based indexes
                        // given to setInitialRange.
                        mRangeCallback.onRangeSelected(mPicker1.getValue(), mPicker2.getValue());
                    }
                    dismiss();
                });
        view.findViewById(R.id.cancel)
                .setOnClickListener(v -> dismiss());

        updateValues();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void updateValues() {
        // Does nothing before the view exists; onViewCreated calls this again, so a range set
        // early still applies.
        if (getView() == null) {
            return;
        }
        mPicker1.setMinValue(1);
        mPicker1.setMaxValue(mFramesNumber);

        mPicker2.setMinValue(1);
        mPicker2.setMaxValue(mFramesNumber);

        // Converts the stored 0-based bounds. For example, setInitialRange(0, 4, 10) gives pickers
        // ranging from 1 to 10 with values 1 and 5.
        mPicker1.setValue((mInitStart + 1));
        mPicker2.setValue((mInitEnd + 1));
    }

    @Override
    public void setApplyCallback(IRangeCallback listener) {
        mRangeCallback = listener;
    }

    @Override
    public void addCheckingCallback(IRangeChecker checker) {
    }

    @Override
    public void setInitialRange(int i, int i1, int framesNumber) {
        mInitStart = i;
        mInitEnd = i1;
        mFramesNumber = framesNumber;
        updateValues();
    }
}
