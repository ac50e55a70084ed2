/*
 * Holds typed references to the five buttons and the root panel of the kurwa_shape_ops layout.
 * Either inflate overload builds the view tree and passes it to bind. bind finds each child by id,
 * then either builds the immutable holder or throws a NullPointerException naming the first id it
 * could not find. Callers read the public fields and show getRoot().
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class KurwaShapeOpsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button kurwaFillColor;

  @NonNull
  public final Button kurwaPoints;

  @NonNull
  public final Button kurwaSimplify;

  @NonNull
  public final Button kurwaStrokeColor;

  @NonNull
  public final ImageButton kurwaUndo;

  /**
   * Same object as rootView: bind fills it by casting the root itself, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout toolsPanel;

  private KurwaShapeOpsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button kurwaFillColor, @NonNull Button kurwaPoints, @NonNull Button kurwaSimplify,
      @NonNull Button kurwaStrokeColor, @NonNull ImageButton kurwaUndo,
      @NonNull ConstraintLayout toolsPanel) {
    this.rootView = rootView;
    this.kurwaFillColor = kurwaFillColor;
    this.kurwaPoints = kurwaPoints;
    this.kurwaSimplify = kurwaSimplify;
    this.kurwaStrokeColor = kurwaStrokeColor;
    this.kurwaUndo = kurwaUndo;
    this.toolsPanel = toolsPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KurwaShapeOpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KurwaShapeOpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached, and parent is used only for layout parameters. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.kurwa_shape_ops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KurwaShapeOpsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the failing id. For example, a
    // tree lacking kurwa_points stops at the second lookup and reports that id; kurwa_simplify and
    // the later ids are never searched.
    int id;
    missingId: {
      id = R.id.kurwa_fill_color;
      Button kurwaFillColor = ViewBindings.findChildViewById(rootView, id);
      if (kurwaFillColor == null) {
        break missingId;
      }

      id = R.id.kurwa_points;
      Button kurwaPoints = ViewBindings.findChildViewById(rootView, id);
      if (kurwaPoints == null) {
        break missingId;
      }

      id = R.id.kurwa_simplify;
      Button kurwaSimplify = ViewBindings.findChildViewById(rootView, id);
      if (kurwaSimplify == null) {
        break missingId;
      }

      id = R.id.kurwa_stroke_color;
      Button kurwaStrokeColor = ViewBindings.findChildViewById(rootView, id);
      if (kurwaStrokeColor == null) {
        break missingId;
      }

      id = R.id.kurwa_undo;
      ImageButton kurwaUndo = ViewBindings.findChildViewById(rootView, id);
      if (kurwaUndo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout; the same cast is
      // repeated for rootView below.
      ConstraintLayout toolsPanel = (ConstraintLayout) rootView;

      return new KurwaShapeOpsBinding((ConstraintLayout) rootView, kurwaFillColor, kurwaPoints,
          kurwaSimplify, kurwaStrokeColor, kurwaUndo, toolsPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
