/*
 * Binds the kurwa layout, a ConstraintLayout with twelve required children: two Guidelines, a
 * KurwaView, an ImageButton, two Buttons, a TextView, DragOpsPanel, PointTools, ShapeToolsPanel,
 * KurwaColorsPanel and SimpleHint. inflate builds the tree from R.layout.kurwa and always finishes
 * in bind. bind looks up each child by id in field order, casting it to the declared field type. A
 * binding is returned only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first missing id, so callers can rely on every public field
 * being non-null.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.commons.utils.ui.SimpleHint;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.vector.kurwa.DragOpsPanel;
import ru.prinoto.stickman.editor2.vector.kurwa.KurwaColorsPanel;
import ru.prinoto.stickman.editor2.vector.kurwa.KurwaView;
import ru.prinoto.stickman.editor2.vector.kurwa.PointTools;
import ru.prinoto.stickman.editor2.vector.kurwa.ShapeToolsPanel;

public final class KurwaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Guidelines are required like every other child, so a layout edit that removes either one
   * makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final KurwaView kurwa;

  @NonNull
  public final ImageButton kurwaApply;

  @NonNull
  public final DragOpsPanel kurwaDragOps;

  @NonNull
  public final TextView kurwaOpsTip;

  @NonNull
  public final PointTools kurwaPointTools;

  @NonNull
  public final Button kurwaRetakeSegment;

  @NonNull
  public final Button kurwaSegment;

  @NonNull
  public final ShapeToolsPanel kurwaShapeTools;

  @NonNull
  public final KurwaColorsPanel kurwaSideColorTools;

  @NonNull
  public final SimpleHint kurwaTip;

  private KurwaBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull Guideline guideline5, @NonNull KurwaView kurwa, @NonNull ImageButton kurwaApply,
      @NonNull DragOpsPanel kurwaDragOps, @NonNull TextView kurwaOpsTip,
      @NonNull PointTools kurwaPointTools, @NonNull Button kurwaRetakeSegment,
      @NonNull Button kurwaSegment, @NonNull ShapeToolsPanel kurwaShapeTools,
      @NonNull KurwaColorsPanel kurwaSideColorTools, @NonNull SimpleHint kurwaTip) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.guideline5 = guideline5;
    this.kurwa = kurwa;
    this.kurwaApply = kurwaApply;
    this.kurwaDragOps = kurwaDragOps;
    this.kurwaOpsTip = kurwaOpsTip;
    this.kurwaPointTools = kurwaPointTools;
    this.kurwaRetakeSegment = kurwaRetakeSegment;
    this.kurwaSegment = kurwaSegment;
    this.kurwaShapeTools = kurwaShapeTools;
    this.kurwaSideColorTools = kurwaSideColorTools;
    this.kurwaTip = kurwaTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KurwaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KurwaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params; addView below does the single attach and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.kurwa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KurwaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    missingId: {
      id = R.id.guideline;
      // findChildViewById is typed by the assignment target. A view found under this id but of
      // another class therefore throws ClassCastException instead of returning null.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.kurwa;
      // KurwaView and the panel classes are custom views, so the layout must declare these ids on
      // instances of those classes or their subclasses for the casts to succeed.
      KurwaView kurwa = ViewBindings.findChildViewById(rootView, id);
      if (kurwa == null) {
        break missingId;
      }

      id = R.id.kurwa_apply;
      ImageButton kurwaApply = ViewBindings.findChildViewById(rootView, id);
      if (kurwaApply == null) {
        break missingId;
      }

      id = R.id.kurwa_drag_ops;
      DragOpsPanel kurwaDragOps = ViewBindings.findChildViewById(rootView, id);
      if (kurwaDragOps == null) {
        break missingId;
      }

      id = R.id.kurwa_ops_tip;
      TextView kurwaOpsTip = ViewBindings.findChildViewById(rootView, id);
      if (kurwaOpsTip == null) {
        break missingId;
      }

      id = R.id.kurwa_point_tools;
      PointTools kurwaPointTools = ViewBindings.findChildViewById(rootView, id);
      if (kurwaPointTools == null) {
        break missingId;
      }

      id = R.id.kurwa_retake_segment;
      Button kurwaRetakeSegment = ViewBindings.findChildViewById(rootView, id);
      if (kurwaRetakeSegment == null) {
        break missingId;
      }

      id = R.id.kurwa_segment;
      Button kurwaSegment = ViewBindings.findChildViewById(rootView, id);
      if (kurwaSegment == null) {
        break missingId;
      }

      id = R.id.kurwa_shape_tools;
      ShapeToolsPanel kurwaShapeTools = ViewBindings.findChildViewById(rootView, id);
      if (kurwaShapeTools == null) {
        break missingId;
      }

      id = R.id.kurwa_side_color_tools;
      KurwaColorsPanel kurwaSideColorTools = ViewBindings.findChildViewById(rootView, id);
      if (kurwaSideColorTools == null) {
        break missingId;
      }

      id = R.id.kurwa_tip;
      SimpleHint kurwaTip = ViewBindings.findChildViewById(rootView, id);
      if (kurwaTip == null) {
        break missingId;
      }

      // The root cast runs last, after all twelve lookups, so a root that is not a
      // ConstraintLayout still throws here.
      return new KurwaBinding((ConstraintLayout) rootView, guideline, guideline5, kurwa, kurwaApply,
          kurwaDragOps, kurwaOpsTip, kurwaPointTools, kurwaRetakeSegment, kurwaSegment,
          kurwaShapeTools, kurwaSideColorTools, kurwaTip);
    }
    // Example: if only kurwa_tip is absent, the eleven earlier lookups succeed, id equals
    // R.id.kurwa_tip at the break, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
