/*
 * Inflates the full_preview layout, whose only bound view is its RelativeLayout root. bind checks
 * the root for null and casts it, and both fullRel and getRoot() refer to that one object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class FullPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fullRel;

  private FullPreviewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout fullRel) {
    this.rootView = rootView;
    this.fullRel = fullRel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout root is what reaches bind; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.full_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullPreviewBinding bind(@NonNull View rootView) {
    // No id lookups touch rootView here, so this check is what stops a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root carries the fullRel id, so it is used directly; a root that is not a RelativeLayout
    // throws ClassCastException.
    RelativeLayout fullRel = (RelativeLayout) rootView;

    return new FullPreviewBinding((RelativeLayout) rootView, fullRel);
  }
}
