/*
 * Pairs the LinearLayout root of the unit_arrange_elem layout with the Button and ImageView inside
 * it and exposes both as final fields. The static entry points share one path: inflate creates the
 * views and calls bind, which finds the two children by ID and throws before constructing anything
 * if either is missing. bind also works on a root inflated elsewhere, as long as that root is a
 * LinearLayout holding both IDs.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class UnitArrangeElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button unitArrangeElemDrag;

  @NonNull
  public final ImageView unitArrangeElemLabel;

  private UnitArrangeElemBinding(@NonNull LinearLayout rootView,
      @NonNull Button unitArrangeElemDrag, @NonNull ImageView unitArrangeElemLabel) {
    this.rootView = rootView;
    this.unitArrangeElemDrag = unitArrangeElemDrag;
    this.unitArrangeElemLabel = unitArrangeElemLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitArrangeElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitArrangeElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.unit_arrange_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitArrangeElemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The drag button is checked first, so if both children are missing the exception names the
      // drag button's ID.
      id = R.id.unit_arrange_elem_drag;
      Button unitArrangeElemDrag = ViewBindings.findChildViewById(rootView, id);
      if (unitArrangeElemDrag == null) {
        break missingId;
      }

      id = R.id.unit_arrange_elem_label;
      ImageView unitArrangeElemLabel = ViewBindings.findChildViewById(rootView, id);
      if (unitArrangeElemLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new UnitArrangeElemBinding((LinearLayout) rootView, unitArrangeElemDrag,
          unitArrangeElemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
