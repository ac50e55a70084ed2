/*
 * Binds R.layout.points_help, whose root is a ScrollView. No child views are looked up or exposed.
 * The inflate overloads inflate the layout and pass it to bind, which only checks for null and
 * casts the root.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class PointsHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private PointsHelpBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PointsHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointsHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.points_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointsHelpBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null rootView is rejected here with an explicit
    // message instead of failing inside the cast or the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no children to resolve, this cast is the only requirement. A root that is not a
    // ScrollView throws ClassCastException.
    return new PointsHelpBinding((ScrollView) rootView);
  }
}
