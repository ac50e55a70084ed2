/*
 * Builds the editor's dialogs: VisualRangeOpsFragment range pickers for batch work, partial play
 * and save, clip cutting and tweening, plus MaterialDialog forms for scene properties and custom
 * scene sizes. Range pickers are returned unshown. Their apply callback either forwards to an
 * IRangeCallback or posts a SelectedRangeEvent on the default EventBus. The scene-properties
 * dialog copies the Scene's size and config into a spinner, two seek bars and a checkbox, and
 * reports the choices through OnPropertiesChangedCallback. Its plus button opens the size dialog,
 * which reports through the one-argument onChanged.
 */
package ru.prinoto.stickman.features.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.UIUtils;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.SceneSizes;
import ru.prinoto.stickman.units.clip.SimpleClip;
import ru.prinoto.stickman.widgets.rangeops.IRangeCallback;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

public class EditorDialogs {

    /**
     * Wraps the callback so the dialog dismisses itself after forwarding the chosen range. The
     * third argument to setInitialRange is always the scene's frame count.
     */
    public static VisualRangeOpsFragment simpleBatchDialog(
            Scene s,
            FragmentActivity ctx,
            int title,
            @Nonnull IRangeCallback callback,
            @Nullable Pair<Integer, Integer> range) {

        VisualRangeOpsFragment rangeOpsDialog = new VisualRangeOpsFragment();
        rangeOpsDialog.setup(s, ctx.getString(title), "simpleBatch");

        rangeOpsDialog.setApplyCallback((start, end) -> {
            callback.onRangeSelected(start, end);
            rangeOpsDialog.dismiss();
            return true;
        });

        if (range == null) {
            // With no range given, start and end are both set to the frame count. For example, a
            // 30-frame scene gives (30, 30, 30).
            rangeOpsDialog.setInitialRange(s.getFramesNumber(), s.getFramesNumber(), s.getFramesNumber());
        } else {
            rangeOpsDialog.setInitialRange(range.first, range.second, s.getFramesNumber());
        }

        return rangeOpsDialog;
    }


    /**
     * Passes a null range, so the picker opens with start and end both at the frame count.
     */
    public static VisualRangeOpsFragment partialPlay(Scene s,
                                                         FragmentActivity ctx,
                                                         @Nonnull IRangeCallback callback) {
        return simpleBatchDialog(s, ctx, R.string.range_part, callback, null);
    }

    /**
     * Preselects start to end, so the picker opens on the range given by the caller.
     */
    public static VisualRangeOpsFragment partialSave(Scene s,
                                                            FragmentActivity ctx,
                                                            @Nonnull IRangeCallback callback,
                                                            int start, int end) {
        return simpleBatchDialog(s, ctx, R.string.range_save, callback, new Pair<>(start, end));
    }

    // after range creation SelectedRangeEvent and "what" is posted
    public static VisualRangeOpsFragment simpleClipRange(Scene s, String name, String what) {
        // Only the owner part of the name goes into the title. The full name is still used for the
        // clip check below.
        final String owner = Scene.extractOwnName(name);

        VisualRangeOpsFragment rangeOpsDialog = new VisualRangeOpsFragment();
        rangeOpsDialog.setup(s, String.format(Locale.getDefault(), "Make a clip for %s", owner), what);

        // Unlike simpleBatchDialog, this apply callback does not dismiss the dialog. The range
        // travels only as an event.
        rangeOpsDialog.setApplyCallback((start, end) -> {
            EventBus.getDefault().post(new SelectedRangeEvent(what, start, end));
            return true;
        });

        // The range is checked by building a FramesSelectionRange from start and end and asking
        // SimpleClip.canCutClipFrom whether the named unit can be cut over it.
        rangeOpsDialog.addCheckingCallback((start, end) -> SimpleClip.canCutClipFrom(name, FramesSelectionRange.fromRange(s, start, end)));

        // The picker starts at the current frame and ends 12 frames later, with the end passed
        // through s.bound. For example, current frame 5 asks for bound(17).
        rangeOpsDialog.setInitialRange(s.getCurrentIndex(), s.bound(s.getCurrentIndex() + 12), s.getFramesNumber());

        return rangeOpsDialog;
    }

    /**
     * The callback is installed as-is, so dismissing the dialog is left to it.
     */
    public static VisualRangeOpsFragment tweenUnit(Scene s, IRangeCallback callback, String title) {
        VisualRangeOpsFragment rangeOpsDialog = new VisualRangeOpsFragment();
        rangeOpsDialog.setup(s, title, "tween");
        rangeOpsDialog.setApplyCallback(callback);

        int start, end;

        // With no selection, the range runs from the current frame to 10 frames on, and the end is
        // not passed through s.bound. For example, frame 5 gives 5 to 15. Otherwise the
        // selection's start and end are reused.
        if (s.selectedRange().isEmpty()) {
            start = s.getCurrentIndex();
            end = start + 10;
        } else {
            start = s.selectedRange().start;
            end = s.selectedRange().end;
        }
        rangeOpsDialog.setInitialRange(start, end, s.getFramesNumber());
        return rangeOpsDialog;
    }

    static void showScenePropsDialog(@Nonnull Scene s,
                                              @Nonnull Context ctx,
                                              OnPropertiesChangedCallback callback) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx);

        // The title is set only on tablets.
        if (EnvUtils.isTablet()) {
            builder.title(R.string.edit_scene);
        }

        View view = LayoutInflater.from(ctx).inflate(R.layout.scene_props_dialog, null);

        final Spinner sizesSpin;
        final ImageButton addSizeBtn;

        List<SceneSize> sizes = SceneSizes.getAvailableSizes();

        // If the scene's current size is not among the available sizes, it is appended. The
        // setSelection call below can then find it; without it, indexOf would return -1.
        if (!Iterables.tryFind(sizes, ss -> s.mSize.equals(ss)).isPresent()) {
            sizes.add(s.mSize);
        }

        sizesSpin = view.findViewById(R.id.scene_props_size);
        addSizeBtn = view.findViewById(R.id.scene_props_size_plus);

        // getItem and getCount read the local sizes list directly, so the adapter's own backing
        // list is never filled. Open dropdown rows show "name (w x h)". The closed spinner shows a
        // two-line item: a fixed label, then the size name.
        ArrayAdapter<SceneSize> sizesAdapter = new ArrayAdapter<SceneSize>(ctx, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                SceneSize item = getItem(position);

                String title = String.format(Locale.getDefault(), "%s (%d x %d)", item.mName, item.w, item.h);

                TextView t = view.findViewById(android.R.id.text1);
                t.setText(title);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return initView(position, convertView);
            }

            // Reuses convertView when one is passed and inflates a two-line item only when it is
            // null.
            private View initView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
                }
                TextView t1 = convertView.findViewById(android.R.id.text1);
                t1.setText(ctx.getResources().getString(R.string.scene_size));

                SceneSize item = getItem(position);
                TextView t = convertView.findViewById(android.R.id.text2);
                t.setText(item.mName);
                return convertView;
            }

            @Override
            public SceneSize getItem(int position) {
                return sizes.get(position);
            }

            @Override
            public int getCount() {
                return sizes.size();
            }
        };

        sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizesSpin.setAdapter(sizesAdapter);
        // Selects the scene's size without animation. The check above guarantees it is in the
        // list.
        sizesSpin.setSelection(Iterables.indexOf(sizes, ss -> s.mSize.equals(ss)), false);

        final SeekBar speedBar = view.findViewById(R.id.scene_props_interframes);
        speedBar.setProgress(s.mConfig.mInterframesNumber);

        final TextView speedLabel = view.findViewById(R.id.scene_props_speed_label);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Maps interframe counts to speed labels. For example, progress 20 falls in 17 to 24
            // and shows the normal label. The last range is Range.closed(37, max), which needs the
            // bar's max to be at least 37. The initializer fills the label once from the config
            // value, because no progress change happens before the user moves the bar.
            RangeMap<Integer, String> rangeMap = TreeRangeMap.create();
            {
                rangeMap.put(Range.closed(0, 0),  ctx.getString(R.string.frame_by_frame));
                rangeMap.put(Range.closed(1, 5),  ctx.getString(R.string.extra_fast));
                rangeMap.put(Range.closed(6, 9),  ctx.getString(R.string.very_fast));
                rangeMap.put(Range.closed(10, 16), ctx.getString(R.string.fast));
                rangeMap.put(Range.closed(17, 24), ctx.getString(R.string.normal));
                rangeMap.put(Range.closed(25, 36), ctx.getString(R.string.slow));
                rangeMap.put(Range.closed(37, speedBar.getMax()), ctx.getString(R.string.slow_motion));
                updateText(s.mConfig.mInterframesNumber);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateText(progress);
            }

            // Builds the label as "<scene speed>: <range label> - <value>".
            void updateText(int val) {
                String label = String.format(Locale.getDefault(), "%s: %s - %d",
                        ctx.getString(R.string.scene_sp),
                        rangeMap.get(val),
                        val);
                speedLabel.setText(label);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final SeekBar noInterpSpeedBar = view.findViewById(R.id.scene_props_no_interpolation);
        final CheckBox noInterPChecked = view.findViewById(R.id.scene_props_no_interpolation_checkbox);
        // Toggling the checkbox switches which control is active: the interpolation speed bar and
        // its label, or the no-interpolation bar.
        noInterPChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speedBar.setEnabled(!isChecked);
                speedLabel.setEnabled(!isChecked);
                noInterpSpeedBar.setEnabled(isChecked);
            }
        });

        // A BiMap is used so a config value can be turned back into a bar position through
        // inverse(). That requires every period to be unique. Valid progress values are 0 to 9.
        BiMap<Integer, Integer> speedDivider = HashBiMap.create(); //progress _>  visible frames period
        speedDivider.put(0, 60);
        speedDivider.put(1, 30);
        speedDivider.put(2, 20);
        speedDivider.put(3, 15);
        speedDivider.put(4, 12);
        speedDivider.put(5, 10);
        speedDivider.put(6, 6);
        speedDivider.put(7, 5);
        speedDivider.put(8, 4);
        speedDivider.put(9, 3);

        // This raw value is set before the listener is attached, and the later setProgress
        // overwrites it.
        noInterpSpeedBar.setProgress(s.mConfig.mNoInterpolationFramesNumber);
        noInterpSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer math on the mapped period. For example, progress 3 maps to 15, and 15 *
                // 1000 / 60 gives 250.
                int period = speedDivider.get(progress) * 1000 / 60;

                final String txt = String.format(Locale.getDefault(), ctx.getString(R.string.no_interp_period), period);

                noInterPChecked.setText(txt);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The enabled states are set here directly, because setChecked fires the checkbox listener
        // only when the checked state actually changes.
        speedBar.setEnabled(!s.mConfig.mNoInterpolation);
        speedLabel.setEnabled(!s.mConfig.mNoInterpolation);
        noInterPChecked.setChecked(s.mConfig.mNoInterpolation);
        noInterpSpeedBar.setEnabled(s.mConfig.mNoInterpolation);

        // The config stores the period minus 2, so 2 is added before the reverse lookup. For
        // example, a stored 13 becomes 15, which is progress 3. A value not in the map falls back
        // to progress 0.
        Integer progress = speedDivider.inverse().get(s.mConfig.mNoInterpolationFramesNumber + 2);
        noInterpSpeedBar.setProgress(progress == null ? 0 : progress);

        builder.customView(view, true);

        builder.positiveText(R.string.apply);
        builder.positiveColor(ctx.getColor(R.color.bright_green));
        // Reports the selected size, the interframe count, the checkbox state, and the bar's
        // period minus 2. This is the reverse of the lookup used when the dialog was filled.
        builder.onPositive((materialDialog, dialogAction) -> {
            callback.onChanged((SceneSize)sizesSpin.getSelectedItem(),
                    speedBar.getProgress(),
                    noInterPChecked.isChecked(),
                    speedDivider.get(noInterpSpeedBar.getProgress())  - 2);
        });

        final MaterialDialog dialog = builder.show();
        // Limits the dialog to 70 percent of the width.
        UIUtils.setWidthPercent(dialog, 70);

        // Attached after show so the listener can dismiss this dialog. The new size is reported to
        // the same callback.
        addSizeBtn.setOnClickListener(v -> {
            addNewSizeDialog(ctx, callback);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects a custom width and height and registers them as a new SceneSize.
     */
    private static void addNewSizeDialog(@Nonnull Context ctx, OnPropertiesChangedCallback callback) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.custom_scene_size, null);

        final EditText width = view.findViewById(R.id.custom_scene_size_w);
        final EditText height = view.findViewById(R.id.custom_scene_size_h);

        // Accepts only digit strings of at most 4 characters whose value is strictly between 100
        // and 3000. For example, "101" passes, while "100" and "3000" fail. The length check runs
        // before parseInt, which keeps parsing within int range.
        final Predicate<String> checkInput = (String txt) -> !TextUtils.isEmpty(txt)
                && TextUtils.isDigitsOnly(txt)
                && txt.length() <= 4
                && Integer.parseInt(txt) > 100
                && Integer.parseInt(txt) < 3000;
        // Validates each edit as it happens. A null error clears the mark once the text becomes
        // valid.
        width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                width.setError(checkInput.test(s.toString()) ? null : ctx.getString(R.string.error));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same check as the width field, with its own error mark.
                height.setError(checkInput.test(s.toString()) ? null : ctx.getString(R.string.error));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        builder.customView(view, true);

        builder.positiveText(R.string.apply);
        builder.positiveColor(ctx.getColor(R.color.bright_green));
        builder.onPositive((materialDialog, dialogAction) -> {
            // Both fields are checked again on apply. If either fails, no size is registered and
            // the callback is not called.
            if (checkInput.test(width.getText().toString()) && checkInput.test(height.getText().toString())) {
                callback.onChanged(SceneSizes.register(
                        Integer.parseInt(width.getText().toString()),
                        Integer.parseInt(height.getText().toString())));
            }
        });

        builder.show();
    }

    /**
     * The one-argument form carries a size from the custom-size dialog. The four-argument form
     * carries every value from the scene-properties dialog.
     */
    interface OnPropertiesChangedCallback {

        void onChanged(@Nonnull SceneSize newSize);

        void onChanged(@Nonnull SceneSize newSize, int interFrames, boolean useNoInterpolationAfter, int noInterpolationFramesNumber);
    }

    /**
     * Posted by simpleClipRange. The what field carries the tag the caller passed, so subscribers
     * can tell requests apart.
     */
    public static class SelectedRangeEvent {
        public String what;
        public int startIndex;
        public int endIndex;

        public SelectedRangeEvent(String what, int startIndex, int endIndex) {
            this.what = what;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}
