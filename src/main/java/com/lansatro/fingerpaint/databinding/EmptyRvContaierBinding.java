/*
 * Binds a layout whose FrameLayout root is itself the container, so there are no child lookups and
 * nothing can be reported missing.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class EmptyRvContaierBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rvContainer;

  private EmptyRvContaierBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rvContainer) {
    this.rootView = rootView;
    this.rvContainer = rvContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyRvContaierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyRvContaierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; it must be non-null when attachToParent is true,
    // since the view is added to it explicitly.
    View root = inflater.inflate(R.layout.empty_rv_contaier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyRvContaierBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rvContainer and rootView end up as the same object; a root that is not a FrameLayout throws
    // ClassCastException here.
    FrameLayout rvContainer = (FrameLayout) rootView;

    return new EmptyRvContaierBinding((FrameLayout) rootView, rvContainer);
  }
}
