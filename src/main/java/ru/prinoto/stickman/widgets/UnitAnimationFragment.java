/*
 * Edits the automatic animation of one unit, kept in the scene's mUnitAnimations map under the
 * unit's name. setUnit must run before the view is built. onViewCreated then makes a work copy
 * from the stored entry or from defaults, and each control writes only to that copy. The frame
 * range is edited in a dialog shown by the hosting context, and its result returns as a local
 * broadcast. OK stores a copy or removes the entry, then broadcasts ACTION_TOGGLE_ANIMATION;
 * closing any other way leaves the scene unchanged.
 */
package ru.prinoto.stickman.widgets;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lansatro.animation.R;

import java.util.Locale;

import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAnimation;

public class UnitAnimationFragment extends DialogFragment {

    /**
     * Sent after OK has changed the scene's animation map; it carries no extras.
     */
    public static final String ACTION_TOGGLE_ANIMATION = "unit_animation";
    /**
     * Action the range receiver listens for; the intent needs an "animation" extra holding
     * UnitAnimation text.
     */
    public static final String ACTION_ANIMATION_RANGE = "unit_animation_range";

    /**
     * Top seekbar position: positions 0 to 10 map to periods 53 down to 3 in steps of 5, and the
     * label shows them as 1 to 11.
     */
    private final static int SPEED_SEEKER_MAX = 10;

    private Button mSetupRange;
    private CheckBox mLoop;
    private ToggleButton mAnimationToggle;
    private LinearLayout mLayout;
    private SeekBar mSpeedSeeker;
    private TextView mSpeedLabel;
    private Scene mScene;
    private Unit mUnit;
    private Button mOk;
    private Handler.Callback mCallback;

    /**
     * Holds every edit; only OK copies it into the scene, so dismissing the dialog discards the
     * changes.
     */
    private UnitAnimation mWorkCopy;

    /**
     * Intents without the "animation" extra are ignored. Otherwise the work copy is rebuilt from
     * the returned text and the controls are redrawn to match.
     */
    private BroadcastReceiver mRangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("animation")) {
                mWorkCopy.fromString(intent.getStringExtra("animation"));
                populateLayout();
            }
        }
    };


    /**
     * Must be called before the dialog is shown; without it onViewCreated closes the dialog.
     */
    public void setUnit(Unit unit, Handler.Callback callback) {
        mScene = unit.getScene();
        mUnit = unit;
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unit_animations, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        ret.setTitle(getString(R.string.setup_fbf_anim));
        ret.setCanceledOnTouchOutside(false);
        return ret;
    }

    /**
     * A start or end of -1 stands for the scene's first or last frame, and the label is 1-based:
     * with 12 frames, -1 and -1 show as 1 and 12.
     */
    private void populateLayout() {
        mSpeedSeeker.setMax(SPEED_SEEKER_MAX);
        final int progress = getSpeed(mWorkCopy.period);
        mSpeedSeeker.setProgress(progress);
        mSpeedLabel.setText(getString(R.string.auto_anim_change_rate) + " " + (progress+1));

        mLoop.setChecked(mWorkCopy.loop);

        int start = mWorkCopy.startFrame == -1 ? 0 : mWorkCopy.startFrame;
        int end = mWorkCopy.endFrame == -1 ? mScene.getFramesNumber()-1 : mWorkCopy.endFrame;
        String rangeText = String.format(Locale.getDefault(), getString(R.string.setup_animation_range),
                (start+1), (end+1));
        mSetupRange.setText(rangeText);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a unit from setUnit, as after the fragment is recreated, the dialog closes at
        // once.
        if (mScene == null) {
            dismiss();
            return;
        }

        mLayout = (LinearLayout) view.findViewById(R.id.automatic_animation_lay);
        mLoop = (CheckBox) view.findViewById(R.id.automatic_animation_loop);
        mAnimationToggle = (ToggleButton) view.findViewById(R.id.automatic_animation);
        mSetupRange = (Button) view.findViewById(R.id.automatic_animation_range);
        mSpeedSeeker = (SeekBar) view.findViewById(R.id.unit_animate_seeker);
        mOk = (Button) view.findViewById(R.id.ok);
        mSpeedLabel = (TextView) view.findViewById(R.id.automatic_animation_label);

        // A missing entry gets a default work copy with the toggle off and the settings hidden. An
        // existing one is copied, so edits don't reach the stored entry before OK.
        final UnitAnimation copy = mScene.mUnitAnimations.get(mUnit.getName());
        if (copy == null) {
            mWorkCopy = new UnitAnimation(mUnit.getName(), 3, -1, -1, false);
            mAnimationToggle.setChecked(false);
            mLayout.setVisibility(View.GONE);
        }
        else {
            mWorkCopy = new UnitAnimation(copy);
            mAnimationToggle.setChecked(true);
            mLayout.setVisibility(View.VISIBLE);
        }
        populateLayout();

        // Only shows or hides the settings; whether the animation is kept is read from the toggle
        // when OK is pressed.
        mAnimationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });


        // Each position is turned into a period at once, so the work copy follows the bar.
        mSpeedSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mSpeedLabel.setText(getString(R.string.auto_anim_change_rate) + " " + (i+1));
                mWorkCopy.period = getPeriod(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sends the current work copy as text; the answer arrives through mRangeReceiver. The
        // context must implement IRangeDialog, or the cast fails.
        mSetupRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("animation", mWorkCopy.toString());
                ((IRangeDialog)getContext()).showRangeDialog(mScene, b);
            }
        });

        mLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWorkCopy.loop = isChecked;
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save
                if (mAnimationToggle.isChecked()) {
                    // Stores a separate copy rather than the work copy itself.
                    mScene.mUnitAnimations.put(mUnit.getName(), new UnitAnimation(mWorkCopy));
                }
                else {
                    mScene.mUnitAnimations.remove(mUnit.getName());
                }

                Intent i = new Intent(ACTION_TOGGLE_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                dismiss();
            }
        });

        // Registered on the application context only after mWorkCopy exists, since the receiver
        // writes into it.
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(mRangeReceiver, new IntentFilter(ACTION_ANIMATION_RANGE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).unregisterReceiver(mRangeReceiver);
    }

    /**
     * Saves nothing, so a recreated fragment has no unit and onViewCreated dismisses it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Speed position to period: 0 gives 53, 4 gives 33, 10 gives 3.
     */
    private int getPeriod(int speed) {
        return 53-(speed*5);
    }

    /**
     * Inverse of getPeriod by integer division: 33 gives 10 - 6 = 4, and a period off the 5-step
     * grid, such as 10, gives position 9.
     */
    private int getSpeed(int period) {
        return SPEED_SEEKER_MAX - ((period-3)/5);
    }
}
