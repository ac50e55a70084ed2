/*
 * Binds R.layout.paint_select_state, a LinearLayout root holding two ImageViews and a TextView,
 * into final fields. The inflate overloads inflate the layout and call bind. bind checks all three
 * children in a fixed order before building the object, and throws a NullPointerException naming
 * the first missing ID. Unlike layouts that expose their root under a second name, this root is
 * reachable only through getRoot.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PaintSelectStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView unitStateElemDrag;

  @NonNull
  public final ImageView unitStateElemLabel;

  @NonNull
  public final TextView unitStateElemNumberDebug;

  private PaintSelectStateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView unitStateElemDrag, @NonNull ImageView unitStateElemLabel,
      @NonNull TextView unitStateElemNumberDebug) {
    this.rootView = rootView;
    this.unitStateElemDrag = unitStateElemDrag;
    this.unitStateElemLabel = unitStateElemLabel;
    this.unitStateElemNumberDebug = unitStateElemNumberDebug;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaintSelectStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaintSelectStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.paint_select_state, parent, false);
    // Inflation above never attaches, so this is the only place the root joins parent. Calling
    // with attachToParent true and a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaintSelectStateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The lookups stop at the first miss, so only one missing ID is reported even if several of
      // these views are absent.
      id = R.id.unit_state_elem_drag;
      ImageView unitStateElemDrag = ViewBindings.findChildViewById(rootView, id);
      if (unitStateElemDrag == null) {
        break missingId;
      }

      id = R.id.unit_state_elem_label;
      ImageView unitStateElemLabel = ViewBindings.findChildViewById(rootView, id);
      if (unitStateElemLabel == null) {
        break missingId;
      }

      id = R.id.unit_state_elem_number_debug;
      TextView unitStateElemNumberDebug = ViewBindings.findChildViewById(rootView, id);
      if (unitStateElemNumberDebug == null) {
        break missingId;
      }

      // The root is cast only after all three children are found. A root of any type other than
      // LinearLayout throws ClassCastException here instead of the missing-view error.
      return new PaintSelectStateBinding((LinearLayout) rootView, unitStateElemDrag,
          unitStateElemLabel, unitStateElemNumberDebug);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
