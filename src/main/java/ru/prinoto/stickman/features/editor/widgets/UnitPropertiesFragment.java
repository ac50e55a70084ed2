/*
 * Shows and edits the properties of one selected unit in the animation editor. init binds the
 * unit, fills the panel through doUpdateUI and wires the buttons. Each short click acts on the
 * frames of the scene's selected range. Most long clicks first ask for a frame range. Changes are
 * pushed through the scene's undo manager before they happen, and the editor is told to redraw
 * through EventBus events. EventBus and a local broadcast bring back colour, clip and animation
 * results while the fragment is started or resumed.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Optional;
import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.FragLayUnitBinding;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.features.editor.EditorDialogs;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.speechbubbles.EditSpeechFragment;
import ru.prinoto.stickman.generator.interpolator.Easing;
import ru.prinoto.stickman.images.glide.items.ItemDataFetcher;
import ru.prinoto.stickman.units.FBFAnimation;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Masks;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.clip.ClipHelper;
import ru.prinoto.stickman.units.clip.Inbetweener;
import ru.prinoto.stickman.units.clip.SimpleClip;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.ItemInformation;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.rangeops.EasingChoiceFragment;
import ru.prinoto.stickman.widgets.rangeops.IRangeCallback;

public class UnitPropertiesFragment extends Fragment implements View.OnClickListener, IUpdatable, View.OnLongClickListener {

    private static final String TAG = "Unit_props";

    /**
     * Unit whose properties are shown. All scene(), frame() and adapter calls dereference it, so
     * they need init to have been given a non-null unit first.
     */
    private Unit mUnit;

    /**
     * The property panel itself; doUpdateUI hides it by setting GONE rather than by removing the
     * fragment.
     */
    View mRoot;

    Button mMask;
    Button mFlip;
    Button mDetach;
    Button mSetText;
    Button mTween;
    Button mClip;
    Button mAdvanced;

    Button mCopy;
    Button mDelete;
    Button mOpenOpacity;
    Button mOpenStates;

    Button mLock;
    Button mFace;
    Button mUp;
    Button mDown;
    Button mCustomEdit;

    ImageButton mThumb;

    TextView mCaption;

    /**
     * Created with the fragment but only filled by update() once mUnit is set.
     */
    private final StatesListAdapter mStatesAdapter = new StatesListAdapter();

    /**
     * Inner overlay with the opacity seek bar, opened by prop_set_opacity and closed by its OK
     * button, onClose or back.
     */
    LinearLayout mOpacityLay;

    SeekBar mOpacitySeeker;
    Button mOpacityOk;

    /**
     * Inner overlay listing the unit's asset states, closed by its OK button or by back.
     */
    LinearLayout mStatesLay;
    ImageButton mStatesOk;
    ListView mStatesList;

    /**
     * Holds the subscriptions started from this fragment: the custom-item editor intent and clip
     * pasting.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragLayUnitBinding binding = FragLayUnitBinding.inflate(inflater);
        FrameLayout view = binding.getRoot();
        // mRoot is the flipper inside the binding, while the outer FrameLayout is what gets
        // returned as the fragment view.
        mRoot = binding.unitPropsFlipper;
        mOpacitySeeker = binding.propOpacityBar;

        mMask = binding.propSetMask;
        mCustomEdit = binding.propEditCustom;
        mFlip = binding.propFlip;

        mCopy = binding.propCopy;
        mDelete = binding.propDelete;
        mFace = binding.propFace;
        mUp = binding.propRearrangeUp;
        mDown = binding.propRearrangeDown;
        mDetach = binding.propDetach;
        mSetText = binding.propSetText;

        mOpacityLay = binding.unitPropsOpacityLay;
        mOpacityOk = binding.unitPropsOpacityOk;
        mOpenOpacity = binding.propSetOpacity;

        mStatesLay = binding.unitPropsStatesLay;
        mStatesOk = binding.unitPropsStatesOk;
        mOpenStates = binding.propSetStates;
        mStatesList = binding.propStatesList;

        mLock = binding.propLock;
        mAdvanced = binding.propAdvanced;
        mTween = binding.propTween;
        mClip = binding.propClip;

        mThumb = binding.unitPropsThumb;

        mCaption = binding.unitPropsCaption;

        // Consumes every touch that reaches the panel background, so taps on empty panel space do
        // not fall through to the views beneath it.
        mRoot.setOnTouchListener((v, e) -> true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts about unit animations reach the
        // states list only while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mAnimationReceiver, new IntentFilter("unit_animation"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mAnimationReceiver);
    }

    /**
     * Rebuilds the states list whenever a "unit_animation" broadcast arrives, because an animation
     * that now covers the current frame changes which rows are shown.
     */
    private final BroadcastReceiver mAnimationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("unit_animation".equals(intent.getAction())) {
                mStatesAdapter.update();
            }
        }
    };

    /**
     * Needs mUnit to be non-null; the scene is always taken from the unit, not from the stage.
     */
    private Scene scene() {
        return mUnit.getScene();
    }

    /**
     * A null unit hides the panel and leaves the old listeners and adapter in place. A non-null
     * unit fills the UI first and then attaches listeners, so the listeners are not yet active
     * while the first values are set.
     */
    public void init(Unit u) {
        mUnit = u;
        if (u == null) {
            mRoot.setVisibility(View.GONE);
            return;
        }

        updateUI();
        setListeners();

        mStatesAdapter.update();
        mStatesList.setAdapter(mStatesAdapter);
        mStatesList.setOnItemClickListener((parent, view, position, id) -> {
            // Rows hold state numbers, so the selected value is either a real state or the
            // ALIAS_ANIMATE sentinel.
            int pos = (int) parent.getAdapter().getItem(position);
            if (pos == mStatesAdapter.ALIAS_ANIMATE) {
                showAnimateDialog();
            } else {
                // Every instance with this unit's name on the frames of the selected range gets
                // the state, not only the one on the current frame. Its bounding box is refreshed
                // after the state changes.
                scene().selectedRange().apply(mUnit.getName(), (u2) -> {
                    u2.setAssetsState(pos);
                    u2.updateBoundingBox();
                });
                invalidate();
                mStatesAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Asks the host activity for a range from the current frame to the last one; with 10 frames
     * and frame 3 current, that is start 3 and end 9. The activity must implement IRangeDialog.
     */
    private void showClipDialog() {
        Bundle args = new Bundle();
        args.putBoolean("copySrc", true);
        args.putInt("start", scene().getCurrentIndex());
        args.putInt("end", scene().getFramesNumber() - 1);
        ((IRangeDialog)requireActivity()).showRangeDialog(scene(), args);
    }

    private void showTweenDialog() {
        // Tweening needs more than two frames; with two or fewer the tap does nothing.
        if (scene().getFramesNumber() <= 2) {
            return;
        }
        IRangeCallback cb = (start, end) -> {
            // Tweening always works on the root master, so a unit in a master chain is tweened
            // with its whole structure.
            onTweeningRequested(mUnit.getRootMaster(), start, end);
            return true;
        };
        EditorDialogs.tweenUnit(scene(), cb, "Tweening").show(getParentFragmentManager(), "tween");
    }
    private void onTweeningRequested(@Nonnull Unit u, int start, int end) {
        // The undo point covers all frames and is taken before the easing choice, so it exists
        // even if that dialog is cancelled.
        scene().getUndoManager().commit(SceneUndoManager.WHAT.ALL_FRAMES);
        Frame frameStart = scene().getFrameByIndex(start);
        Frame frameEnd = scene().getFrameByIndex(end);
        Optional<Unit> startUnit = frameStart.findUnitByExactName(u.getName());
        Optional<Unit> endUnit = frameEnd.findUnitByExactName(u.getName());
        // Easing is offered only when the unit exists by exact name on both end frames. Otherwise
        // the structure is only extended over the range.
        if (startUnit.isPresent() && endUnit.isPresent()) {
            showEasingOptions(u, start, end);
        } else {
            doExtend(scene(), u, start, end);
        }
    }
    private void showEasingOptions(Unit u, int start, int end) {
        EasingChoiceFragment f = new EasingChoiceFragment();
        f.setCallback((easing) -> {
            boolean result = doTween(scene(), u, start, end, easing);
            if (!result) {
                Toast.makeText(requireContext(), "Conflict",Toast.LENGTH_SHORT).show();
            }
        });
        f.show(getParentFragmentManager(), "easing");
    }
    private void doExtend(Scene scene, Unit u, int start, int end) {
        // A non-empty result from ensureStructureOnRange is reported to the user as a conflict.
        if (!Inbetweener.ensureStructureOnRange(scene, u, start, end).isEmpty()) {
            Toast.makeText(requireContext(), "Conflict",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns false when propagation fails, which showEasingOptions turns into a "Conflict" toast.
     */
    private static boolean doTween(Scene scene, Unit u, int start, int end, Easing.EASING easing) {
        return Inbetweener.propagateTo(scene, u, start, end, easing);
    }

    private void showAnimateDialog() {
        FBFAnimationFragment fbfAnimation = new FBFAnimationFragment();
        fbfAnimation.setUnit(mUnit);
        // Checking the tag keeps a second animation dialog from stacking on top when the button is
        // tapped again quickly.
        if (getParentFragmentManager().findFragmentByTag("animate") == null) {
            fbfAnimation.show(getParentFragmentManager(),"animate");
        }
    }

    /**
     * Hides the panel when there is no unit, when the unit is not on the current frame, or when
     * the manifest has no item for its name. Otherwise it sets every button's visibility and
     * enabled state from the unit, its frame, the scene's masks and latch, and the stage's assets.
     */
    private void doUpdateUI() {
        if (mUnit == null || !scene().currentFrame().findUnitByExactName(mUnit.getName()).isPresent()){
            mRoot.setVisibility(View.GONE);
            return;
        }

        Item dir = Manifest.getInstance().findItemByFullName(mUnit.getName());

        if (dir == null) {
            mRoot.setVisibility(View.GONE);
            Log.e(TAG, "No item " + mUnit.getName());
            return;
        } else {
            mRoot.setVisibility(View.VISIBLE);
        }

        // Alpha 0..1 maps to progress 0..100 with truncation, for example 0.567 becomes 56.
        mOpacitySeeker.setProgress((int) (mUnit.getAlpha() * 100));

        if (EnvUtils.isTablet()) {
            mThumb.setVisibility(View.VISIBLE);
            mThumb.setImageBitmap(ItemDataFetcher.getThumb(dir));
        } else {
            mThumb.setVisibility(View.GONE);
        }

        int customRebuiltVisibility = ItemInformation.isEditableAsCustom(dir.getFullName()) ? View.VISIBLE : View.GONE;
        mCustomEdit.setVisibility(customRebuiltVisibility);

        // Up and down are enabled separately, so a unit already at one end of its frame's order
        // has only the other direction available.
        UIUtils.setButtonEnabled(mUp, mUnit.getOwnFrame().canRearrange(mUnit, true));
        UIUtils.setButtonEnabled(mDown, mUnit.getOwnFrame().canRearrange(mUnit, false));
        mFace.setVisibility(View.GONE);
        mDetach.setVisibility(mUnit.isEnslaved() ? View.VISIBLE : View.GONE);

        // The asset states known to the stage for this unit's name; the States button is shown
        // only when there are two or more.
        Set<Integer> states = stage().mUnitsAssets.getStates(mUnit.getName());

        boolean hasText = (mUnit instanceof SpeechBubble);
        mSetText.setVisibility(hasText ? View.VISIBLE : View.GONE);
        boolean isMaskMode = scene().mMasks.getMode(mUnit) != Masks.MODE.NO;

        // While the unit has any mask mode other than NO, copying and opacity are disabled.
        UIUtils.setButtonEnabled(mCopy, !isMaskMode);
        UIUtils.setButtonEnabled(mOpenOpacity, !isMaskMode);

        mOpenStates.setVisibility(states.size() > 1 ? View.VISIBLE : View.GONE);

        // lock stuff
        boolean isLatched = scene().getUnitLatch().has();
        Bitmap b = BitmapFactory.decodeResource(getResources(), isLatched ? R.drawable.props_unlock_others : R.drawable.props_lock_others );
        Drawable d = new BitmapDrawable(getResources(), b);
        // setCompoundDrawables draws with the bounds already on the drawable, so the bounds are
        // set to the bitmap size first.
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        mLock.setCompoundDrawables(null, d, null, null);

        // mask stuff
        boolean maskOK = scene().mMasks.isConvertingToMaskAllowed(mUnit.getName());
        if (!maskOK) {
            mMask.setVisibility(View.GONE);
        } else {
            mMask.setVisibility(View.VISIBLE);
            boolean isActiveMask = scene().mMasks.isUnitActiveMask(mUnit);
            b = BitmapFactory.decodeResource(getResources(), isActiveMask ? R.drawable.props_mask_sel : R.drawable.props_mask_unselected );
            d = new BitmapDrawable(getResources(), b);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            mMask.setCompoundDrawables(null, d, null, null);
        }

        mCaption.setVisibility(View.VISIBLE);

        // Show the number in the caption unless this is the only, unnumbered instance on the frame
        boolean fSingle = (mUnit.getNumber() == 0 && frame().findInstancesOfUnitByName(mUnit.getName()).size() == 1);
        if (fSingle) {
            mCaption.setText(dir.mHumanName);
        } else {
            mCaption.setText(String.format(Locale.getDefault(), "%s(%d)", dir.mHumanName, mUnit.getNumber()));
        }

        mStatesAdapter.update();
    }

    /**
     * Any exception from the refresh is posted as a GeneralErrorEvent instead of being thrown, so
     * the caller, often a click handler, keeps running.
     */
    public void updateUI(){
        try {
            doUpdateUI();
        } catch (Exception e) {
            MainEditor.GeneralErrorEvent ev = new MainEditor.GeneralErrorEvent();
            ev.e = e;
            EventBus.getDefault().post(ev);
        }
    }

    private void setListeners() {
        // Every button routes to onClick; the id switch there decides the action.
        View[] views1 = new View[]{mCopy,
                mFlip,
                mDelete,
                mFace,
                mUp,
                mDown,
                mDetach, mCustomEdit, mOpacityOk, mOpenOpacity, mSetText,
                mThumb, mLock, mAdvanced, mOpenStates, mStatesOk, mMask, mTween, mClip};

        for (View v : views1) {
            v.setOnClickListener(this);
        }

        // Only these views forward long presses to onLongClick. The rearrange, detach and clip
        // cases there are reached only if those views get this listener elsewhere.
        View[] views2 = new View[]{mMask, mCopy, mOpenOpacity, mFlip, mDelete, mFace, mSetText, mTween};
        for (View v : views2) {
            v.setOnLongClickListener(this);
        }
        // This has to follow the loop: a View keeps a single long-click listener, so this lambda
        // replaces the generic one for mMask. A unit with no mask mode becomes a HIDE_BELOW mask
        // when its frame has no mask yet, and the mask dialog then opens either way.
        mMask.setOnLongClickListener((v) -> {
            Masks masks = scene().mMasks;
            if (masks.getMode(mUnit) == Masks.MODE.NO) {
                if (masks.findMaskOnFrame(mUnit.getOwnFrame()) == null) {
                    masks.setMode(mUnit, Masks.MODE.HIDE_BELOW);
                    updateUI();
                }
            }

            AdvancedUnitProperties.showMaskDialog(requireActivity(), mUnit);
            // Returning true consumes the long press, so no click follows on release.
            return true;
        });

        mOpacitySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // On release the final value goes to every same-named instance in the selected range.
            // While dragging, only mUnit is changed.
            public void onStopTrackingTouch(SeekBar seekBar) {
                scene().selectedRange().apply(mUnit.getName(), (u) -> {
                    u.setAlpha(seekBar.getProgress() / 100.0f, true);
                });
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // The undo point is taken when a drag starts, so one drag is one undo step.
                scene().getUndoManager().commit(SceneUndoManager.WHAT.SELECTION);
                frame().updateBoundingBoxes();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so this also runs when doUpdateUI sets the progress
                // from the unit's own alpha. It gives a live preview on the current unit only.
                mUnit.setAlpha(progress / 100.0f, true);
                invalidate();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateUI();
        }
    }

    /**
     * Rows for the unit's asset states, with one extra animation row at the end. Rows are only
     * rebuilt through update().
     */
    private class StatesListAdapter extends BaseAdapter {
        /**
         * Sentinel kept in the same list as real state numbers; a unit's state equal to
         * Integer.MAX_VALUE would look like the animation row.
         */
        final int ALIAS_ANIMATE = Integer.MAX_VALUE;

        /**
         * Read once from the application resources when the adapter is created.
         */
        int green = StickmanApp.sInstance.getResources().getColor(R.color.bright_green);
        List<Integer> mStates = new LinkedList<Integer>();

        @Override
        public int getCount() {
            return mStates.size();
        }

        @Override
        public Object getItem(int position) {
            return mStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return ALIAS_ANIMATE == mStates.get(position) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The animation row is highlighted when the unit's frame-by-frame animation covers the
            // current frame. A state row is highlighted when it matches the unit's current assets
            // state.
            int state = (int) getItem(position);
            if (state == ALIAS_ANIMATE) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.unit_animation_state, null);
                FBFAnimation anim = mUnit.getScene().mUnitAnimations.get(mUnit.getName());
                boolean isSelected = (anim != null) && anim.inRange(scene(), scene().getCurrentIndex());
                convertView.setBackgroundColor(isSelected ? green : Color.TRANSPARENT);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.unit_select_state, null);
                TextView tv = (TextView) convertView.findViewById(R.id.unit_select_state_num);

                boolean isSelected = mUnit.getAssetsState() == state;

                tv.setBackgroundResource(isSelected ? R.drawable.filled_frame : R.drawable.empty_frame);
                tv.setTextColor(isSelected ? green : Color.WHITE);
                tv.setText(state + "");
            }

            return convertView;
        }

        public void update() {
            // With states {0, 1, 2} and no animation on the current frame, the list becomes 0, 1,
            // 2 and then the sentinel, in the set's iteration order. With such an animation the
            // list holds only the sentinel.
            mStates.clear();
            // if anim exist for this unit on the current frame, do not show states list
            FBFAnimation anim = mUnit.getScene().mUnitAnimations.get(mUnit.getName());
            if (anim == null || !anim.inRange(scene(), scene().getCurrentIndex())) {
                mStates.addAll(stage().mUnitsAssets.getStates(mUnit.getName()));
            }
            mStates.add(ALIAS_ANIMATE);
            notifyDataSetChanged();
        }

    }
    
    /**
     * Opens a range dialog and runs the callback with the chosen start and end. The wrapper
     * refreshes the panel after the callback and passes on its result.
     */
    private void simpleBatchOperation(IRangeCallback callback) {
        DialogFragment df = EditorDialogs.simpleBatchDialog(scene(), requireActivity(), R.string.apply, (start, end) -> {
            boolean res = callback.onRangeSelected(start, end);
            updateUI();
            return res;
        }, null);
        df.show(requireActivity().getSupportFragmentManager(), "batch");
    }

    public void onClick(View v) {
        // Clicks are ignored when the unit is no longer on the current frame, and then no redraw
        // is posted either.
        if (mUnit == null || !frame().findUnitByExactName(mUnit.getName()).isPresent()) {
            return;
        }

        final String fullName = mUnit.getName();
        switch (v.getId()) {
            case R.id.prop_flip :
                // Each mutating case commits a SELECTION undo point before it changes anything, so
                // the change can be undone as one step.
                commitUndo();
                try {
                    doFlip(fullName, scene().selectedRange());
                } catch (Exception e) {
                    Crash.report(e);
                }
                break;
            case R.id.prop_copy :
                // Copies the unit together with all units connected to it into the shared
                // clipboard buffer, then clears the selection.
                SceneManager.getInstance().mCPBuffer.copyUnits(mUnit.getAllConnected());
                selectUnitByName(null);
                break;
            case R.id.prop_set_opacity:
                mOpacityLay.setVisibility(View.VISIBLE);
                break;
            case R.id.prop_delete:
                commitUndo();
                deleteFromRange(fullName, scene().selectedRange());
                // The latch is cleared after deleting, so it cannot point at the removed unit.
                mUnit.getScene().getUnitLatch().clear();
                selectUnitByName(null);
                break;
            case R.id.prop_face:
                commitUndo();
                break;
            case R.id.prop_rearrange_up :
                commitUndo();
                scene().selectedRange().apply(fullName, (u) -> u.getOwnFrame().rearrange(u, true));
                updateUI();
                break;
            case R.id.prop_rearrange_down :
                commitUndo();
                scene().selectedRange().apply(fullName, (u) -> u.getOwnFrame().rearrange(u, false));
                updateUI();
                break;
            case R.id.prop_detach :
                commitUndo();
                // The latch is cleared before detaching, because detaching changes which units are
                // connected.
                mUnit.getScene().getUnitLatch().clear();
                scene().selectedRange().apply(fullName, Unit::detachAndShift);
                updateUI();
                break;
            case R.id.unit_props_opacity_ok:
                mOpacityLay.setVisibility(View.GONE);
                break;
            case R.id.prop_set_text:
                // Speech text is edited over the current selected range. The long-click variant
                // asks for the range first.
                showEditSpeechDialog(scene().selectedRange().start, scene().selectedRange().end);
                break;
            case R.id.unit_props_thumb:
                selectUnitByName(null);
                break;
            case R.id.prop_lock :
                // Locking latches this unit and selects its root master; a second tap clears the
                // latch and deselects.
                if (!mUnit.getScene().getUnitLatch().has()) {
                    mUnit.getScene().getUnitLatch().latchOn(mUnit.getName());
                    selectUnitByName(mUnit.getRootMaster().getName());
                } else {
                    mUnit.getScene().getUnitLatch().clear();
                    selectUnitByName(null);
                }
                updateUI();
                break;
            case R.id.unit_props_states_ok:
                mStatesLay.setVisibility(View.GONE);
                break;
            case R.id.prop_set_states:
                mStatesLay.setVisibility(View.VISIBLE);
                break;
            case R.id.prop_set_mask :
                // A frame can hold only one mask. A unit with no mask mode becomes a HIDE_BELOW
                // mask unless its frame already has one, and a masked unit is reset to NO.
                Masks masks = scene().mMasks;
                if (masks.getMode(mUnit) == Masks.MODE.NO) {
                    Frame ownFrame = mUnit.getOwnFrame();
                    if (masks.findMaskOnFrame(ownFrame) != null) {
                        Toast.makeText(requireActivity(), "Only one mask on frame", Toast.LENGTH_LONG).show();
                    } else {
                        masks.setMode(mUnit, Masks.MODE.HIDE_BELOW);
                    }
                } else {
                    masks.setMode(mUnit, Masks.MODE.NO);
                }
                updateUI();
                break;
            case R.id.prop_advanced:
                AdvancedUnitProperties.showAdvancedDialog(requireActivity(), mUnit);
                break;
            case R.id.prop_tween:
                showTweenDialog();
                break;
            case R.id.close:
                ((MainEditor)requireActivity()).mPanels.hideAll();
                break;
            case R.id.prop_edit_custom:
                // Resolves the item's custom file path and builds the editor intent on the io
                // scheduler. The activity is then started on the main thread with request code 42,
                // which onActivityResult receives.
                Item dir = Manifest.getInstance().findItemByFullName(mUnit.getName());
                String path = Manifest.getInstance().itemsRepository().getCustomItemFile(dir).getAbsolutePath();
                Disposable disp = IntentConnections.itemsEditor(requireActivity(), mUnit.getName(), path)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((intent) -> {
                            requireActivity().startActivityForResult(intent, 42);
                        }, UIUtils::unknownError);
                mDisposables.add(disp);
                break;
            case R.id.prop_clip:
                showClipDialog();
                break;
        }
        // A redraw is requested after every handled click, including the ones that only open a
        // layout or dialog.
        invalidate();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false here lets the press fall through unhandled when the unit is gone. Every
        // later path returns true.
        if (mUnit == null || !frame().findUnitByExactName(mUnit.getName()).isPresent()) {
            return false;
        }

        final String fullName = mUnit.getName();
        switch (view.getId()) {
            case R.id.prop_flip :
                simpleBatchOperation((start, end) -> {
                    // Inside range callbacks the undo point is taken only after the user confirms
                    // a range, so a cancelled dialog leaves no undo step.
                    commitUndo();
                    doFlip(fullName, FramesSelectionRange.fromRange(scene(), start, end));
                    return true;
                });
                break;
            case R.id.prop_copy :
                // The chosen range comes back as a SelectedRangeEvent tagged "simple_clip", which
                // onMessageEvent turns into a saved clip.
                DialogFragment dialog = EditorDialogs.simpleClipRange(scene(), fullName, "simple_clip");
                dialog.show(getChildFragmentManager(), "simple_clip");
                break;
            case R.id.prop_set_opacity:
                mOpacityLay.setVisibility(View.VISIBLE);
                break;
            case R.id.prop_delete:
                simpleBatchOperation((start, end) -> {
                    commitUndo();
                    deleteFromRange(fullName, FramesSelectionRange.fromRange(scene(), start, end));
                    mUnit.getScene().getUnitLatch().clear();
                    selectUnitByName(null);
                    return true;
                });
                break;
            case R.id.prop_face:
                commitUndo();
                break;
            case R.id.prop_rearrange_up :
                commitUndo();
                scene().selectedRange().apply(fullName, (u) -> u.getOwnFrame().rearrange(u, true));
                updateUI();
                break;
            case R.id.prop_rearrange_down :
                commitUndo();
                scene().selectedRange().apply(fullName, (u) -> u.getOwnFrame().rearrange(u, false));
                updateUI();
                break;
            case R.id.prop_detach :
                simpleBatchOperation((start, end) -> {
                    commitUndo();
                    detachFromRange(fullName, FramesSelectionRange.fromRange(scene(), start, end));
                    mUnit.getScene().getUnitLatch().clear();
                    selectUnitByName(null);
                    return true;
                });
                break;
            case R.id.prop_set_text:
                simpleBatchOperation((start, end) -> {
                    showEditSpeechDialog(start, end);
                    return true;
                });
                break;
            case R.id.prop_tween:
                // Pasting a clip needs at least two frames, while a short tap on the same button
                // needs more than two.
                if (scene().getFramesNumber() < 2) {
                    UIUtils.niceToast(R.string.warning_add_more_frames, UIUtils.TOAST_KIND.INFO);
                } else {
                    pasteClip();
                }
                break;
            case R.id.prop_clip:
                showClipDialog();
                break;
        }

        invalidate();
        return true;
    }

    private void pasteClip() {
        // Shown on the child fragment manager. The chosen clip comes back as a SimpleClipEvent
        // handled below.
        PasteClipFragment.makeDialog(requireActivity(), mUnit.getName()).show(getChildFragmentManager(), "clip_paste");
    }

    /**
     * Builds a clip of this unit over the range and saves it under a file derived from the unit's
     * own name. A NotImplementedException is shown as a toast.
     */
    private void makeClip(FramesSelectionRange range) {
        try {
            SimpleClip clip = SimpleClip.makeFromScene(mUnit.getName(), range);
            File clipFile = ClipHelper.fileFor(Scene.extractOwnName(mUnit.getName()));
            ClipHelper.performSaveClip(clip, clipFile);
            UIUtils.niceToast("Clip saved as " + clipFile.getName(), UIUtils.TOAST_KIND.SUCCESS);
        } catch (MainEditor.NotImplementedException e) {
            Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips each same-named instance found across the range's frames.
     */
    private void doFlip(String unitName, FramesSelectionRange range) {
        range.apply(unitName, Unit::flip);
    }

    private void showEditSpeechDialog(int start, int end) {
        DialogFragment df = EditSpeechFragment.newInstance(mUnit.getName(), start, end);
        df.show(getParentFragmentManager(), "speech");
    }

    /**
     * SELECTION undo points are used for changes limited to the selection, while tweening commits
     * ALL_FRAMES.
     */
    private void commitUndo() {
        scene().getUndoManager().commit(SceneUndoManager.WHAT.SELECTION);
    }

    private void detachFromRange(String unitName, FramesSelectionRange range) {
        range.apply(unitName, Unit::detachAndShift);
    }

    private void deleteFromRange(String unitName, FramesSelectionRange range) {
        // Deletion goes through each instance's own frame, by the shared full name.
        range.apply(unitName, (u) -> {
            u.getOwnFrame().tryDeleteUnit(unitName);
        });
    }

    /**
     * Only the opacity overlay is closed here; the states overlay keeps its visibility.
     */
    public void onClose() {
        mOpacityLay.setVisibility(View.GONE);
    }

    /**
     * Returns true when back was used to close an inner overlay, checking the opacity overlay
     * before the states one. False leaves back handling to the caller.
     */
    public boolean onBackPressed() {
        // hide inner layouts first
        if (mOpacityLay.getVisibility() == View.VISIBLE) {
            mOpacityLay.setVisibility(View.GONE);
            return true;
        } else if (mStatesLay.getVisibility() == View.VISIBLE) {
            mStatesLay.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any result code other than RESULT_OK shows a generic error toast. A successful result
     * triggers nothing here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    // update method from IUpdatable
    @Override
    public void update() {
        updateUI();
    }

    private Frame frame(){
        return mUnit.getScene().currentFrame();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the EventBus handlers below run only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewColorEvent e) {
        // The colour is applied only to instances that are speech bubbles. Other units in the
        // range are skipped.
        scene().selectedRange().apply(mUnit.getName(), (u) -> {
            if (u instanceof SpeechBubble) {
                ((SpeechBubble) u).setColor(e.color);
            }
        });
        invalidate();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditorDialogs.SelectedRangeEvent e) {
        // Only ranges tagged "simple_clip" make a clip; every other range event just causes a
        // redraw.
        if ("simple_clip".equals(e.what)) {
            makeClip(FramesSelectionRange.fromRange(scene(), e.startIndex, e.endIndex));
        }
        invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PasteClipFragment.SimpleClipEvent e) {
        // The insertion runs later on the main thread, not inline. The undo commit comes right
        // before it, so a failed insertion still leaves that undo point.
        Disposable d = Observable
                .fromCallable(() -> {
                    commitUndo();
                    UnitPropertiesFragment.this.doInsertClip(e.unitName, e.clipName, e.start, e.end);
                    return true;
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((v) -> {
                    invalidate();
                    UIUtils.niceToast(String.format(Locale.getDefault(), "Pasted on frames %d - %d", e.start, e.end), UIUtils.TOAST_KIND.INFO);
                }, (throwable) -> {
                    // The error message is shown when it has text, otherwise the generic error
                    // string.
                    UIUtils.niceToast(TextUtils.isEmpty(throwable.getMessage()) ? getString(R.string.error) : throwable.getMessage(), UIUtils.TOAST_KIND.INFO);
                    throwable.printStackTrace();
                });
        mDisposables.add(d);
        // This redraw is posted right away, before the insertion has finished.
        invalidate();
    }

    /**
     * The clip is checked against the unit instance on frame offset before it is propagated.
     * Guava's Optional.get throws if that frame has no such unit, and a hash mismatch throws
     * IllegalStateException; both reach the subscriber's error toast.
     */
    private void doInsertClip(String unitFullName, String clipName, int offset, int frameNum) throws Exception {
        Item item = Manifest.getInstance().findItemByFullName(unitFullName);

        SimpleClip clip = ClipHelper.loadEmbeddedClip(item, clipName);
        Unit someUnit = frame(offset).findUnitByExactName(unitFullName).get();
        if (!clip.checkIntegrity(someUnit)) {
            throw new IllegalStateException("Unit hashes don't match");
        }

        // Writes the clip's frames into the scene for this unit, starting at offset, with frameNum
        // passed on unchanged.
        clip.propagate(scene(), unitFullName, offset, frameNum);
    }

    private Frame frame(int index) {
        return scene().getFrameByIndex(index);
    }

    /**
     * Asks MainEditor to redraw through the event bus instead of touching the canvas directly.
     */
    private void invalidate() {
        EventBus.getDefault().post(new MainEditor.RedrawRequestedEvent());
    }

    /**
     * Posting null clears the editor's selection.
     */
    private void selectUnitByName(@Nullable String unitName) {
        EventBus.getDefault().post(new MainEditor.DoSelectUnitEvent(unitName));
    }

    /**
     * The stage comes from the SceneManager singleton, not from the unit, and supplies the asset
     * states per unit name.
     */
    private CartoonStage stage() {
        return SceneManager.getInstance().getCurrentStage();
    }

}
