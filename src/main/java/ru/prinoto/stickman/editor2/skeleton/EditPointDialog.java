/*
 * Builds and shows a settings dialog for one skeleton point. The fixed, faceable, kinematic-stop
 * and attach-type controls start from the point's fields, and only Apply writes them back. A help
 * popup opens from the neutral button, and the back key closes it before the dialog. The caller's
 * dismiss callback runs on every close.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;

public class EditPointDialog {

    public static void show(Context ctx, final EditPoint point, Runnable dismiss) {
        View editPointLayout = LayoutInflater.from(ctx).inflate(R.layout.edit_point_dialog_new, null);
        final RadioButton attachNone = (RadioButton) editPointLayout.findViewById(R.id.point_settings_attach_type_none);
        final RadioButton attachMaster = (RadioButton) editPointLayout.findViewById(R.id.point_settings_attach_type_master);
        final RadioButton attachSlave = (RadioButton) editPointLayout.findViewById(R.id.point_settings_attach_type_slave);
        final CheckBox isFixedView = (CheckBox) editPointLayout.findViewById(R.id.point_settings_is_fixed);
        final CheckBox faceable = (CheckBox) editPointLayout.findViewById(R.id.point_settings_faceable);
        final CheckBox stopKinematic = (CheckBox) editPointLayout.findViewById(R.id.point_settings_stop_kinematics);

        // Base points cannot be fixed, made faceable or have their kinematic stop changed, and the
        // fixed box shows a different label for them.
        isFixedView.setEnabled(!point.isBase());
        if (point.isBase()) {
            isFixedView.setText(R.string.point_fixed_disabled);
        } else {
            isFixedView.setText(R.string.point_fixed);
        }
        isFixedView.setChecked(point.mFixed);

        faceable.setEnabled(!point.isBase());
        // Faceable starts checked when the point's semantic name is head.
        faceable.setChecked("head".equals(point.mSemanticName));

        // Slave can be picked only for a base point.
        attachSlave.setEnabled(point.isBase());
        if (point.isBase()) {
            attachSlave.setText(R.string.att_sett_slave);
        } else {
            attachSlave.setText(R.string.att_sett_slave_disabled);
        }

        // A base point always shows kinematic stop checked, so Apply sets mKinematicStop to true
        // for it.
        stopKinematic.setChecked(point.isBase() ? true : point.mKinematicStop);
        stopKinematic.setEnabled(!point.isBase());

        // 1 = master, 2 = slave, 0 = none
        if (point.mAttachable == 1) {
            attachMaster.setChecked(true);
        } else if (point.mAttachable == 2) {
            attachSlave.setChecked(true);
        } else {
            attachNone.setChecked(true);
        }

        // Keeps the three attach buttons exclusive: when one turns checked, all are cleared and
        // the tapped one is checked again. Unchecked events do nothing.
        CompoundButton.OnCheckedChangeListener cl = (btv, checked) -> {
            if (checked) {
                attachNone.setChecked(false);
                attachMaster.setChecked(false);
                attachSlave.setChecked(false);

                int checkedId = btv.getId();
                if (checkedId == R.id.point_settings_attach_type_none) attachNone.setChecked(true);
                else if (checkedId == R.id.point_settings_attach_type_master) attachMaster.setChecked(true);
                else if  (checkedId == R.id.point_settings_attach_type_slave) attachSlave.setChecked(true);
            }
        };
        attachNone.setOnCheckedChangeListener(cl);
        attachMaster.setOnCheckedChangeListener(cl);
        attachSlave.setOnCheckedChangeListener(cl);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View hl = inflater.inflate(R.layout.points_help,  null);
        // The help popup is as wide as its content and fills the available height.
        final PopupWindow helpWindow = new PopupWindow(hl);
        helpWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        helpWindow.setOutsideTouchable(false);

        final MaterialDialog dialog = new MaterialDialog.Builder(ctx)
                .customView(editPointLayout, true)
                .backgroundColor(ctx.getResources().getColor(R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(ctx.getResources().getColor(R.color.bright_green))
                .positiveText(R.string.apply)
                .onPositive((m, action) -> {
                    point.setFixed(isFixedView.isChecked());
                    // setFaceable runs only when the box differs from the current head state, so
                    // an unchanged box leaves the unit alone.
                    if (faceable.isChecked() != "head".equals(point.mSemanticName)) {
                        point.getOwnUnit().setFaceable(point, faceable.isChecked());
                    }

                    // None stores 0 and master stores 1. Otherwise slave is stored as 2 on the
                    // unit's base point.
                    if (attachNone.isChecked()) {
                        point.mAttachable = 0;
                    } else if (attachMaster.isChecked()) {
                        point.mAttachable = 1;
                    } else {
                        point.getOwnUnit().getBasePoint().mAttachable = 2;
                    }

                    point.mKinematicStop = stopKinematic.isChecked();

                    // With autoDismiss off, Apply has to close the dialog itself.
                    m.dismiss();

                })
                .dismissListener(ds -> {
                    // The caller's callback runs on every close, whether through Apply or the back
                    // key.
                    if (dismiss != null) {
                        dismiss.run();
                    }
                    ds.dismiss();
                })
                // Help
                .neutralColor(ctx.getResources().getColor(R.color.light_grey))
                .neutralText(R.string.help)
                .onNeutral((diag, act) -> {
                    // Help opens centred over the dialog, and the dialog stays open because
                    // autoDismiss is off.
                    helpWindow.showAtLocation(editPointLayout, Gravity.CENTER, 0, 0);
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show();

        // Back first closes an open help popup and is consumed; otherwise it falls through to the
        // dialog's default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && helpWindow.isShowing()) {
                helpWindow.dismiss();
                return true;
            }
            return false;
        });

    }

}
