/*
 * Binds the point settings dialog layout, giving typed access to three radio buttons for the
 * attach type and three check boxes for point flags. Inflating the layout, or taking an existing
 * root, leads to bind, which finds all six controls by id in a fixed order. Only when every
 * control is found does it build the holder, whose fields are final and non-null; otherwise the
 * first id not found is reported in a NullPointerException. The class neither reads nor sets any
 * control state itself.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class EditPointDialogNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton pointSettingsAttachTypeMaster;

  @NonNull
  public final RadioButton pointSettingsAttachTypeNone;

  @NonNull
  public final RadioButton pointSettingsAttachTypeSlave;

  @NonNull
  public final CheckBox pointSettingsFaceable;

  @NonNull
  public final CheckBox pointSettingsIsFixed;

  @NonNull
  public final CheckBox pointSettingsStopKinematics;

  /**
   * Called only from bind with views already found, which keeps the non-null annotations true.
   */
  private EditPointDialogNewBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton pointSettingsAttachTypeMaster,
      @NonNull RadioButton pointSettingsAttachTypeNone,
      @NonNull RadioButton pointSettingsAttachTypeSlave, @NonNull CheckBox pointSettingsFaceable,
      @NonNull CheckBox pointSettingsIsFixed, @NonNull CheckBox pointSettingsStopKinematics) {
    this.rootView = rootView;
    this.pointSettingsAttachTypeMaster = pointSettingsAttachTypeMaster;
    this.pointSettingsAttachTypeNone = pointSettingsAttachTypeNone;
    this.pointSettingsAttachTypeSlave = pointSettingsAttachTypeSlave;
    this.pointSettingsFaceable = pointSettingsFaceable;
    this.pointSettingsIsFixed = pointSettingsIsFixed;
    this.pointSettingsStopKinematics = pointSettingsStopKinematics;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPointDialogNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPointDialogNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root the parent's layout params
    // and leaves attachment to the check below; a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.edit_point_dialog_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPointDialogNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every lookup one shared failure path: a break jumps past the return
    // to the code that builds the message from id.
    missingId: {
      id = R.id.point_settings_attach_type_master;
      RadioButton pointSettingsAttachTypeMaster = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsAttachTypeMaster == null) {
        break missingId;
      }

      id = R.id.point_settings_attach_type_none;
      RadioButton pointSettingsAttachTypeNone = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsAttachTypeNone == null) {
        break missingId;
      }

      id = R.id.point_settings_attach_type_slave;
      RadioButton pointSettingsAttachTypeSlave = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsAttachTypeSlave == null) {
        break missingId;
      }

      id = R.id.point_settings_faceable;
      CheckBox pointSettingsFaceable = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsFaceable == null) {
        break missingId;
      }

      id = R.id.point_settings_is_fixed;
      CheckBox pointSettingsIsFixed = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsIsFixed == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all six controls were found.
      id = R.id.point_settings_stop_kinematics;
      CheckBox pointSettingsStopKinematics = ViewBindings.findChildViewById(rootView, id);
      if (pointSettingsStopKinematics == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after the lookups, so a wrong root type is detected only
      // once every control has been found.
      return new EditPointDialogNewBinding((LinearLayout) rootView,
          pointSettingsAttachTypeMaster, pointSettingsAttachTypeNone, pointSettingsAttachTypeSlave,
          pointSettingsFaceable, pointSettingsIsFixed, pointSettingsStopKinematics);
    }
    // getResourceName gives the package-qualified name of the id, of the form
    // package:id/point_settings_is_fixed when that check box is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
