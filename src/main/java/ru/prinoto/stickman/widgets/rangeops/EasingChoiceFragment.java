/*
 * Dialog that lets the user pick an easing curve with a power slider and two In/Out checkboxes,
 * mapped through a fixed three-by-three table. Each slider or checkbox change calls updateUI,
 * which recomputes the choice through fromUI and refreshes the caption and checkbox enablement.
 * Views are bound in onCreateView and wired in onViewCreated, so the listeners depend on that
 * order. The apply button passes the current choice to the callback, if one is set, and closes the
 * dialog.
 */
package ru.prinoto.stickman.widgets.rangeops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.databinding.EasingPickerBinding;

import javax.annotation.Nullable;

import ru.prinoto.stickman.generator.interpolator.Easing;

public class EasingChoiceFragment extends DialogFragment {

    public interface ICallback {
        void onEasingChosen(Easing.EASING easing);
    }

    private ICallback mCallback;

    // rows: power level, columns: in / out / in-out
    private Easing.EASING[][] mTable = new Easing.EASING[3][3];

    TextView mCaption;
    SeekBar mPower;
    CheckBox mIn;
    CheckBox mOut;
    ImageButton mApply;


    public EasingChoiceFragment() {
        mTable[0][0] = Easing.EASING.CUBIC_IN;
        mTable[0][1] = Easing.EASING.CUBIC_OUT;
        mTable[0][2] = Easing.EASING.CUBIC_IN_OUT;

        mTable[1][0] = Easing.EASING.QUINT_IN;
        mTable[1][1] = Easing.EASING.QUINT_OUT;
        mTable[1][2] = Easing.EASING.QUINT_IN_OUT;

        mTable[2][0] = Easing.EASING.SUPER_IN;
        mTable[2][1] = Easing.EASING.SUPER_OUT;
        mTable[2][2] = Easing.EASING.SUPER_IN_OUT;
    }

    /**
     * May be left unset; the apply button then just closes the dialog.
     */
    public void setCallback(ICallback cb) {
        mCallback = cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EasingPickerBinding binding = EasingPickerBinding.inflate(inflater);
        mCaption = binding.easingCaption;
        mPower = binding.easingPower;
        mIn = binding.easingCheckIn;
        mOut = binding.easingCheckOut;
        mApply = binding.easingOk;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateUI();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Undoes an uncheck that would leave both boxes empty, so at least one stays checked as
        // the state check in fromUI requires; the re-check fires this listener again before
        // updateUI runs.
        mIn.setOnCheckedChangeListener((v,isChecked) -> {
            if (!isChecked && !mOut.isChecked()) {
                mIn.setChecked(true);
            }
            updateUI();
        });

        mOut.setOnCheckedChangeListener((v,isChecked) -> {
            if (!isChecked && !mIn.isChecked()) {
                mOut.setChecked(true);
            }
            updateUI();
        });

        mApply.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onEasingChosen(fromUI());
            }
            dismiss();
        });

        updateUI();
    }

    private void updateUI() {
        // At power 0 the direction has no effect, because fromUI returns NO, so both boxes are
        // disabled.
        mIn.setEnabled(mPower.getProgress() != 0);
        mOut.setEnabled(mPower.getProgress() != 0);

        Easing.EASING easing = fromUI();
        // The caption shows the strength label followed by the enum ordinal of the chosen easing.
        mCaption.setText("Easing power: " + humanName(easing) + " "  + easing.ordinal());
    }

    private Easing.EASING fromUI() {
        if (mPower.getProgress() == 0) {
            return Easing.EASING.NO;
        }

        Preconditions.checkState(mOut.isChecked() || mIn.isChecked());

        // Despite its name, this picks the table column: 0 for In only, 1 for Out only, 2 for
        // both.
        int row = 0;
        if (mIn.isChecked() && mOut.isChecked()) {
            row = 2;
        } else if ((!mIn.isChecked() || mOut.isChecked()) && mOut.isChecked() && !mIn.isChecked()) {
            row = 1;
        }

        // Progress 1 to 3 selects the row, so the slider must not go above 3. For example,
        // progress 2 with only Out checked gives mTable[1][1], which is QUINT_OUT.
        return mTable[mPower.getProgress() - 1][row];
    }

    private String humanName(Easing.EASING easing) {
        switch (easing) {
            case NO:
                break;
            case CUBIC_IN:
            case CUBIC_OUT:
            case CUBIC_IN_OUT:
                return "WEAK";
            case QUINT_IN:
            case QUINT_OUT:
            case QUINT_IN_OUT:
                return "NORMAL";
            case SUPER_IN:
            case SUPER_OUT:
            case SUPER_IN_OUT:
                return "STRONG";
        }

        // Reached for NO, which breaks out of the switch instead of returning.
        return "NO";
    }
}
