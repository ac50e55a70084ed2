/*
 * Provides the dialog that sets up a frame-by-frame animation for one unit: whether it is on, its
 * speed, whether it loops, and which frames it spans. setUnit() has to be called before the view
 * is created, because onViewCreated() reads the unit and scene. All edits go to a private working
 * copy of the scene's FBFAnimation. OK either stores a fresh copy in the scene's map or removes
 * the entry, then sends a local broadcast. The frame range is picked in a child
 * VisualRangeOpsFragment, whose result comes back as a tagged EventBus event that this fragment
 * receives only between onStart() and onStop().
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.UnitAnimationsBinding;

import java.util.Locale;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.features.editor.EditorDialogs;
import ru.prinoto.stickman.units.FBFAnimation;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

public class FBFAnimationFragment extends DialogFragment {

    private static final String FBF_TAG = "fbf";

    /**
     * Upper bound of the speed seek bar; getSpeed and getPeriod map its 0..10 positions to periods
     * 53 down to 3.
     */
    private static final int SPEED_SEEKER_MAX = 10;

    public static final String ACTION_TOGGLE_ANIMATION = "unit_animation";

    public static final String ACTION_ANIMATION_RANGE = "unit_animation_range";

    public SeekBar mSpeedSeeker;

    public ToggleButton mAnimationToggle;

    public CheckBox mLoop;

    public Button mSetupRange;

    public LinearLayout mLayout;
    public TextView mSpeedLabel;
    public Button mOk;

    private Unit mUnit;
    private Scene mScene;

    /**
     * Holds the unsaved state; the scene's map is touched only on OK, so dismissing in any other
     * way leaves the scene unchanged.
     */
    private FBFAnimation mWorkCopy;

    public void setUnit(Unit u) {
        mScene = u.getScene();
        mUnit = u;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View binding fills every widget field before onViewCreated runs.
        UnitAnimationsBinding binding = UnitAnimationsBinding.inflate(inflater);
        mSpeedSeeker = binding.unitAnimateSeeker;
        mAnimationToggle = binding.automaticAnimation;
        mSetupRange = binding.automaticAnimationRange;
        mLayout = binding.automaticAnimationLay;
        mLoop = binding.automaticAnimationLoop;
        mSpeedLabel = binding.automaticAnimationLabel;
        mOk = binding.ok;

        return binding.getRoot();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(getString(R.string.setup_fbf_anim));
        // Touches outside do not close the dialog, so edits are dropped only through an explicit
        // dismissal.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * Refreshes the speed, loop and range widgets from the working copy; called on creation and
     * after each range selection.
     */
    private void updateWidgets() {
        mSpeedSeeker.setMax(SPEED_SEEKER_MAX);
        int p = getSpeed(mWorkCopy.period);
        mSpeedSeeker.setProgress(p);
        // The label shows speed plus one, so the seek bar's 0..10 reads as 1..11.
        String period = String.format(Locale.getDefault(), getString(R.string.auto_anim_change_rate), (p+1));
        mSpeedLabel.setText(period);

        mLoop.setChecked(mWorkCopy.loop);

        // toIndices gives zero-based start and end frame indices; the label adds one to each, so
        // indices 0 and 4 read as 1 and 5.
        int[] range = mWorkCopy.toIndices(mScene);
        String rangeLabel = String.format(Locale.getDefault(), getString(R.string.setup_animation_range), range[0] + 1, range[1] + 1);
        mSetupRange.setText(rangeLabel);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        mLayout = view.findViewById(R.id.automatic_animation_lay);
        mLoop = view.findViewById(R.id.automatic_animation_loop);
        mAnimationToggle = view.findViewById(R.id.automatic_animation);
        mSetupRange = view.findViewById(R.id.automatic_animation_range);
        mSpeedSeeker = view.findViewById(R.id.unit_animate_seeker);
        mOk = view.findViewById(R.id.ok);
        mSpeedLabel = view.findViewById(R.id.automatic_animation_label);

        FBFAnimation fbfa = mScene.mUnitAnimations.get(mUnit.getName());
        if (fbfa == null) {
            // A unit with no stored animation starts from period 3 (the fastest speed), no loop,
            // and range ids of -1, with the settings panel hidden.
            mWorkCopy = new FBFAnimation(mUnit.getName(), 3, - 1, - 1, false);
            mAnimationToggle.setChecked(false);
            mLayout.setVisibility(View.GONE);
        } else {
            // Copying the stored animation keeps the scene's object untouched until OK.
            mWorkCopy = new FBFAnimation(fbfa);
            mAnimationToggle.setChecked(true);
            mLayout.setVisibility(View.VISIBLE);
        }
        updateWidgets();

        // Turning the toggle off only hides the panel; the working copy keeps its edits, and the
        // toggle state decides on OK whether they are saved.
        mAnimationToggle.setOnCheckedChangeListener((button, checked) -> mLayout.setVisibility(checked ? View.VISIBLE : View.GONE));

        mSpeedSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mSpeedLabel.setText(getString(R.string.auto_anim_change_rate, (progress +1)));
                    // Each seek bar move rewrites the working copy's period, for example progress
                    // 5 sets period 28.
                    mWorkCopy.period = getPeriod(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar sbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar sbar) {
                }
        });

        // With fewer than two frames, the range button is disabled and no picker can be opened.
        if (mScene.getFramesNumber() < 2) {
            mSetupRange.setEnabled(false);
        } else {
            mSetupRange.setOnClickListener(v -> frameAnimationRange(mScene, requireActivity(), mWorkCopy).show(getChildFragmentManager(), FBF_TAG));
        }

        mLoop.setOnCheckedChangeListener((button, checked) -> mWorkCopy.loop = checked);

        mOk.setOnClickListener(b -> {
            if (mAnimationToggle.isChecked()) {
                // Another copy is stored, so the working copy is never shared with the scene.
                mScene.mUnitAnimations.put(mUnit.getName(), new FBFAnimation(mWorkCopy));
            } else {
                mScene.mUnitAnimations.remove(mUnit.getName());
            }
            // Listeners for this action learn that the unit's animation entry may have changed.
            Intent intent = new Intent(ACTION_TOGGLE_ANIMATION);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
            dismiss();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    // seeker is 0..10, set initial speed from the period accordingly
    private int getSpeed(int period) {
        // Converts a period to a seek bar position; integer division snaps periods between steps,
        // so period 30 gives 10 - 27/5 = 5, which maps back to period 28.
        return 10 - (period - 3) / 5;
    }

    private int getPeriod(int speed) {
        // Inverse of getSpeed on the 5-step grid: speed 0 gives 53, speed 10 gives 3.
        return 10 * 5 + 3 - speed * 5;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only while the fragment is started, which covers the time the
        // child range picker is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditorDialogs.SelectedRangeEvent evt) {
        // The tag check ignores range events meant for other dialogs; the chosen indices are
        // turned into frame ids in the scene before the widgets refresh.
        if (FBF_TAG.equals(evt.what)) {
            mWorkCopy.setIdsFromIndices(mScene, evt.startIndex, evt.endIndex);
            updateWidgets();
        }
    }

    public static VisualRangeOpsFragment frameAnimationRange(Scene scene, Context c, FBFAnimation fbfa) {
        VisualRangeOpsFragment rc = new VisualRangeOpsFragment();
        rc.setup(scene, c.getString(R.string.range_unit_frames), FBF_TAG);
        // The picker does not write to the animation directly; it posts a SelectedRangeEvent
        // tagged FBF_TAG and closes itself.
        rc.setApplyCallback((startIndex, endIndex) -> {
            EventBus.getDefault().post(new EditorDialogs.SelectedRangeEvent(FBF_TAG, startIndex, endIndex));
            rc.dismiss();
            return true;
        });

        // The picker opens on the animation's current range, bounded by the scene's frame count.
        int range[] = fbfa.toIndices(scene);
        rc.setInitialRange(range[0], range[1], scene.getFramesNumber());
        return rc;
    }


}
