/*
 * Binds the side_shape_tool layout: a LinearLayout root with nine ImageButtons, two Buttons, a
 * ScrollView, a FrameLayout, and two custom views, SideColorTools and SidePointTools, from another
 * package. inflate builds the layout and passes it to bind. bind resolves fifteen children by ID
 * in field order and stops at the first missing one with a NullPointerException naming it. The
 * root itself fills shapeProps instead of being looked up. The constructor is private and only
 * bind calls it, so every field of an instance is non-null.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.widget2.SideColorTools;
import ru.prinoto.stickman.editor2.widget2.SidePointTools;

public final class SideShapeToolBinding implements ViewBinding {
  /**
   * The same object as shapeProps; getRoot and shapeProps both return the view given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton copy;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ImageButton edit;

  @NonNull
  public final ImageButton fillColor;

  @NonNull
  public final ImageButton levelDown;

  @NonNull
  public final ImageButton levelUp;

  @NonNull
  public final ImageButton lid1;

  /**
   * Filled from rootView, not by ID lookup, so it has no entry in the missing-view check.
   */
  @NonNull
  public final LinearLayout shapeProps;

  /**
   * Typed to the custom class. The result of findChildViewById is cast on assignment, so a view of
   * another class under side_color_tools throws ClassCastException instead of the missing-view
   * error.
   */
  @NonNull
  public final SideColorTools sideColorTools;

  /**
   * Follows the same lookup and type rule as sideColorTools, using side_point_tools.
   */
  @NonNull
  public final SidePointTools sidePointTools;

  @NonNull
  public final ImageButton sideShapeToolsOpen;

  @NonNull
  public final ScrollView sideShapeToolsPrimary;

  @NonNull
  public final FrameLayout sideShapeToolsSecondary;

  @NonNull
  public final Button slice;

  @NonNull
  public final Button smudge;

  @NonNull
  public final ImageButton strokeColor;

  /**
   * Private; bind is the only caller, passing the root plus sixteen references.
   */
  private SideShapeToolBinding(@NonNull LinearLayout rootView, @NonNull ImageButton copy,
      @NonNull ImageButton delete, @NonNull ImageButton edit, @NonNull ImageButton fillColor,
      @NonNull ImageButton levelDown, @NonNull ImageButton levelUp, @NonNull ImageButton lid1,
      @NonNull LinearLayout shapeProps, @NonNull SideColorTools sideColorTools,
      @NonNull SidePointTools sidePointTools, @NonNull ImageButton sideShapeToolsOpen,
      @NonNull ScrollView sideShapeToolsPrimary, @NonNull FrameLayout sideShapeToolsSecondary,
      @NonNull Button slice, @NonNull Button smudge, @NonNull ImageButton strokeColor) {
    this.rootView = rootView;
    this.copy = copy;
    this.delete = delete;
    this.edit = edit;
    this.fillColor = fillColor;
    this.levelDown = levelDown;
    this.levelUp = levelUp;
    this.lid1 = lid1;
    this.shapeProps = shapeProps;
    this.sideColorTools = sideColorTools;
    this.sidePointTools = sidePointTools;
    this.sideShapeToolsOpen = sideShapeToolsOpen;
    this.sideShapeToolsPrimary = sideShapeToolsPrimary;
    this.sideShapeToolsSecondary = sideShapeToolsSecondary;
    this.slice = slice;
    this.smudge = smudge;
    this.strokeColor = strokeColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideShapeToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent for layout params but never attaches. The view is added only if
   * attachToParent is true, and then parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static SideShapeToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.side_shape_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideShapeToolBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    missingId: {
      id = R.id.copy;
      ImageButton copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      ImageButton edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.fill_color;
      ImageButton fillColor = ViewBindings.findChildViewById(rootView, id);
      if (fillColor == null) {
        break missingId;
      }

      id = R.id.level_down;
      ImageButton levelDown = ViewBindings.findChildViewById(rootView, id);
      if (levelDown == null) {
        break missingId;
      }

      id = R.id.level_up;
      ImageButton levelUp = ViewBindings.findChildViewById(rootView, id);
      if (levelUp == null) {
        break missingId;
      }

      id = R.id.lid1;
      ImageButton lid1 = ViewBindings.findChildViewById(rootView, id);
      if (lid1 == null) {
        break missingId;
      }

      // This cast sits between lookups but needs no ID. A root that is not a LinearLayout throws
      // ClassCastException here, after the first seven children were found and before the rest are
      // checked.
      LinearLayout shapeProps = (LinearLayout) rootView;

      // The remaining eight lookups run only if the root cast above succeeded.
      id = R.id.side_color_tools;
      SideColorTools sideColorTools = ViewBindings.findChildViewById(rootView, id);
      if (sideColorTools == null) {
        break missingId;
      }

      id = R.id.side_point_tools;
      SidePointTools sidePointTools = ViewBindings.findChildViewById(rootView, id);
      if (sidePointTools == null) {
        break missingId;
      }

      id = R.id.side_shape_tools_open;
      ImageButton sideShapeToolsOpen = ViewBindings.findChildViewById(rootView, id);
      if (sideShapeToolsOpen == null) {
        break missingId;
      }

      id = R.id.side_shape_tools_primary;
      ScrollView sideShapeToolsPrimary = ViewBindings.findChildViewById(rootView, id);
      if (sideShapeToolsPrimary == null) {
        break missingId;
      }

      id = R.id.side_shape_tools_secondary;
      FrameLayout sideShapeToolsSecondary = ViewBindings.findChildViewById(rootView, id);
      if (sideShapeToolsSecondary == null) {
        break missingId;
      }

      id = R.id.slice;
      Button slice = ViewBindings.findChildViewById(rootView, id);
      if (slice == null) {
        break missingId;
      }

      id = R.id.smudge;
      Button smudge = ViewBindings.findChildViewById(rootView, id);
      if (smudge == null) {
        break missingId;
      }

      id = R.id.stroke_color;
      ImageButton strokeColor = ViewBindings.findChildViewById(rootView, id);
      if (strokeColor == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it is the same object already held as
      // shapeProps.
      return new SideShapeToolBinding((LinearLayout) rootView, copy, delete, edit, fillColor,
          levelDown, levelUp, lid1, shapeProps, sideColorTools, sidePointTools, sideShapeToolsOpen,
          sideShapeToolsPrimary, sideShapeToolsSecondary, slice, smudge, strokeColor);
    }
    // For example, if smudge is absent, the thirteen lookups before it succeed, id is left at
    // R.id.smudge, and the message carries that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
