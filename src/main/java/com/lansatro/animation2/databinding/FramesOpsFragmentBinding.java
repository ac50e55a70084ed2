/*
 * Inflates the frames_ops_fragment layout and wraps its root view without binding any children, so
 * getRoot() is the only thing this binding exposes. Either inflate overload passes the root to
 * bind, which checks it for null and wraps it.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class FramesOpsFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FramesOpsFragmentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FramesOpsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramesOpsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses false so inflate returns the layout root; addView then attaches it only when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.frames_ops_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramesOpsFragmentBinding bind(@NonNull View rootView) {
    // No child lookups dereference rootView here, so this explicit check is what rejects a null
    // root instead of wrapping it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FramesOpsFragmentBinding(rootView);
  }
}
