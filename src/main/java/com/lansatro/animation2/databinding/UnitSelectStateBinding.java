/*
 * Wraps the unit_select_state layout, a FrameLayout with one TextView, so callers read the
 * TextView from a final field. inflate and bind follow one path: the tree is inflated, optionally
 * attached, and passed to bind. bind finds the TextView by ID and, if it is absent, fails with a
 * NullPointerException naming that ID.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class UnitSelectStateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView unitSelectStateNum;

  private UnitSelectStateBinding(@NonNull FrameLayout rootView,
      @NonNull TextView unitSelectStateNum) {
    this.rootView = rootView;
    this.unitSelectStateNum = unitSelectStateNum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitSelectStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitSelectStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root and not the parent.
    View root = inflater.inflate(R.layout.unit_select_state, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitSelectStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.unit_select_state_num;
      TextView unitSelectStateNum = ViewBindings.findChildViewById(rootView, id);
      if (unitSelectStateNum == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a FrameLayout.
      return new UnitSelectStateBinding((FrameLayout) rootView, unitSelectStateNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
