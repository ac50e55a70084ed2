/*
 * Binds include_shape_props, a LinearLayout holding six buttons, and exposes them together with
 * the root as shapeProps. inflate builds the tree and always ends in bind. bind resolves the
 * buttons in the order color, copy, delete, edit, level_down, level_up and stops at the first
 * missing one. A returned binding therefore has every field set.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class IncludeShapePropsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button color;

  @NonNull
  public final Button copy;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button edit;

  @NonNull
  public final Button levelDown;

  @NonNull
  public final Button levelUp;

  /**
   * Points at the same view as rootView; there is no separate child for it.
   */
  @NonNull
  public final LinearLayout shapeProps;

  private IncludeShapePropsBinding(@NonNull LinearLayout rootView, @NonNull Button color,
      @NonNull Button copy, @NonNull Button delete, @NonNull Button edit,
      @NonNull Button levelDown, @NonNull Button levelUp, @NonNull LinearLayout shapeProps) {
    this.rootView = rootView;
    this.color = color;
    this.copy = copy;
    this.delete = delete;
    this.edit = edit;
    this.levelDown = levelDown;
    this.levelUp = levelUp;
    this.shapeProps = shapeProps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeShapePropsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeShapePropsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; attaching happens solely through addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.include_shape_props, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeShapePropsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    // Lookups run in declaration order and stop at the first null, so when several buttons are
    // missing only the earliest in that order is reported. For example, with edit and level_up
    // both absent, the message names edit.
    missingId: {
      id = R.id.color;
      Button color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.copy;
      Button copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      Button edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.level_down;
      Button levelDown = ViewBindings.findChildViewById(rootView, id);
      if (levelDown == null) {
        break missingId;
      }

      id = R.id.level_up;
      Button levelUp = ViewBindings.findChildViewById(rootView, id);
      if (levelUp == null) {
        break missingId;
      }

      // The cast happens only after all six buttons are found, so a wrong root type surfaces
      // after, not before, a missing-button error.
      LinearLayout shapeProps = (LinearLayout) rootView;

      return new IncludeShapePropsBinding((LinearLayout) rootView, color, copy, delete, edit,
          levelDown, levelUp, shapeProps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
