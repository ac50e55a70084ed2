/*
 * Builds two modal dialogs that edit a unit's per-scene settings. showMaskDialog() switches an
 * existing mask between hiding units below or above it. The switch is written to the scene's Masks
 * object as soon as a radio button is checked, and the OK button only closes the dialog.
 * showAdvancedDialog() edits the unit number and the inverse-kinematics flag. Nothing changes
 * until Apply, which then writes both values to every frame in the scene's selected range.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Optional;
import com.google.inject.internal.Preconditions;
import com.shawnlin.numberpicker.NumberPicker;
import com.lansatro.animation2.R;

import ru.prinoto.stickman.units.Masks;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;

class AdvancedUnitProperties {

    /**
     * Precondition: the unit must already be a mask; a unit whose mode is NO fails the state check
     * before any view is inflated.
     */
    static void showMaskDialog(Context context, Unit u) {
        Masks m = u.getScene().mMasks;
        Preconditions.checkState(m.getMode(u) != Masks.MODE.NO);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_unit_mask, null);
        RadioButton below = (RadioButton) layout.findViewById(R.id.advanced_mask_below);
        RadioButton above = (RadioButton) layout.findViewById(R.id.advanced_mask_above);
        // Any mode other than HIDE_BELOW preselects "above", so the radio group always opens with
        // one button checked.
        if (m.getMode(u) == Masks.MODE.HIDE_BELOW) {
            below.setChecked(true);
        } else {
            above.setChecked(true);
        }
        // Only the checked transition writes, so the unchecked callback that the paired button
        // fires when the selection flips cannot overwrite the new mode.
        below.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                m.setMode(u, Masks.MODE.HIDE_BELOW);
            }
        }));
        above.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                m.setMode(u, Masks.MODE.HIDE_ABOVE);
            }
        }));

        new MaterialDialog.Builder(context)
                .customView(layout, true)
                .backgroundColor(context.getResources().getColor(com.lansatro.commons.R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(context.getResources().getColor(R.color.bright_green))
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Closing the dialog without Apply discards the picker and toggle edits, because only the
     * positive callback writes to the scene.
     */
    static void showAdvancedDialog(Context that, Unit unit) {

        View layout = LayoutInflater.from(that).inflate(R.layout.dialog_unit_advanced, null);

        TextView desc = (TextView) layout.findViewById(R.id.advanced_num_description);
        String desc_text = that.getString(R.string.set_unit_number);
        // The description embeds the unit's current number through the format string.
        desc.setText(String.format(desc_text, unit.getNumber()));

        NumberPicker picker = (NumberPicker) layout.findViewById(R.id.advanced_number_picker);
        // Entry i holds the text of i, so parsing nums[picker.getValue()] gives back the picker
        // value itself, for example 7 for position 7.
        String[] nums = new String[10];
        for(int i=0; i<nums.length; i++){
            nums[i] = Integer.toString(i);
        }
        picker.setMinValue(0);
        picker.setValue(unit.getNumber());
        picker.setMaxValue(9);

        final ToggleButton kinematics = (ToggleButton) layout.findViewById(R.id.advanced_ik_toggle);

        kinematics.setChecked( unit.mUseKinematics);

        final Scene scene = unit.getScene();

        new MaterialDialog.Builder(that)
                .customView(layout, true)
                .backgroundColor(that.getResources().getColor(com.lansatro.commons.R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(that.getResources().getColor(R.color.bright_green))
                .positiveText(R.string.apply)
                .onPositive((materialDialog, dialogAction) -> {

                    // apply kinematics
                    final boolean useK = kinematics.isChecked();
                    // Kinematics is applied first, by the unit's current name, before the number
                    // step renames units in the range.
                    scene.selectedRange().apply(unit.getName(), input -> input.mUseKinematics = useK);

                    // apply number
                    final String unitBase = unit.getName();
                    final int number = Integer.parseInt(nums[picker.getValue()]);
                    // Frames in the selected range that lack a unit with the exact base name are
                    // skipped; unitBase is fixed before the loop, so every frame is looked up by
                    // the old name.
                    scene.selectedRange().frames().forEach(frame -> {
                            Optional<Unit> u = frame.findUnitByExactName(unitBase);
                            if (!u.isPresent()) {
                                return;
                            }
                            // setNumber returns the renamed unit's name, and the frame's slaves
                            // are told the old-to-new mapping so references to the unit follow the
                            // rename.
                            String newName = u.get().setNumber(number);
                            frame.slaves().onUnitNameUpdated(unitBase, newName);
                    });

                }).show();
    }

}
