/*
 * Wraps the root of the props_fragment layout with no child references, so bind only checks for
 * null and stores the view.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class PropsFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private PropsFragmentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PropsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PropsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent, if given, supplies layout params and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.props_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PropsFragmentBinding bind(@NonNull View rootView) {
    // With no children to find, a null root is the only failure bind reports, thrown with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PropsFragmentBinding(rootView);
  }
}
