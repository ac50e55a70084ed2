/*
 * Binds R.layout.point_tools, a ConstraintLayout root with two Buttons and three ImageButtons,
 * into public final fields. Both inflate overloads inflate the layout and go through bind. bind
 * checks the five children in a fixed order and builds the binding only when all are found.
 * Otherwise it throws a NullPointerException whose message carries the resource name of the first
 * missing ID.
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

public final class PointToolsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * pointBreak and pointSmooth are plain Buttons, while the other three fields are ImageButtons.
   * The declared types must match the layout's views or the typed lookups in bind throw
   * ClassCastException.
   */
  @NonNull
  public final Button pointBreak;

  @NonNull
  public final ImageButton pointDel;

  @NonNull
  public final ImageButton pointNext;

  @NonNull
  public final ImageButton pointPrev;

  @NonNull
  public final Button pointSmooth;

  /**
   * Arguments are positional and three of them are ImageButtons, so bind must pass pointDel,
   * pointNext and pointPrev in exactly this order to keep each field on the right view.
   */
  private PointToolsBinding(@NonNull ConstraintLayout rootView, @NonNull Button pointBreak,
      @NonNull ImageButton pointDel, @NonNull ImageButton pointNext,
      @NonNull ImageButton pointPrev, @NonNull Button pointSmooth) {
    this.rootView = rootView;
    this.pointBreak = pointBreak;
    this.pointDel = pointDel;
    this.pointNext = pointNext;
    this.pointPrev = pointPrev;
    this.pointSmooth = pointSmooth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. A true attachToParent with a null parent throws a
    // NullPointerException at addView below.
    View root = inflater.inflate(R.layout.point_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointToolsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The lookup order is point_break, point_del, point_next, point_prev, point_smooth, and the
      // first null ends the block. If both point_del and point_smooth are missing, only point_del
      // is reported.
      id = R.id.point_break;
      Button pointBreak = ViewBindings.findChildViewById(rootView, id);
      if (pointBreak == null) {
        break missingId;
      }

      id = R.id.point_del;
      ImageButton pointDel = ViewBindings.findChildViewById(rootView, id);
      if (pointDel == null) {
        break missingId;
      }

      id = R.id.point_next;
      ImageButton pointNext = ViewBindings.findChildViewById(rootView, id);
      if (pointNext == null) {
        break missingId;
      }

      id = R.id.point_prev;
      ImageButton pointPrev = ViewBindings.findChildViewById(rootView, id);
      if (pointPrev == null) {
        break missingId;
      }

      id = R.id.point_smooth;
      Button pointSmooth = ViewBindings.findChildViewById(rootView, id);
      if (pointSmooth == null) {
        break missingId;
      }

      // All five children exist by this point. The root must be a ConstraintLayout from androidx,
      // or this cast throws ClassCastException.
      return new PointToolsBinding((ConstraintLayout) rootView, pointBreak, pointDel, pointNext,
          pointPrev, pointSmooth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
