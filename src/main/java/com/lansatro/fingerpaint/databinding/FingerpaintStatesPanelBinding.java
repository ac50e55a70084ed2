/*
 * Wraps the states panel layout, whose root FrameLayout is also exposed as statesCont. bind looks
 * up no children, so it fails only on a null root or on a root that is not a FrameLayout.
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

public final class FingerpaintStatesPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, assigned from the root rather than found by id.
   */
  @NonNull
  public final FrameLayout statesCont;

  private FingerpaintStatesPanelBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout statesCont) {
    this.rootView = rootView;
    this.statesCont = statesCont;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerpaintStatesPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerpaintStatesPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and addView attaches the view only when asked. parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.fingerpaint_states_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerpaintStatesPanelBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would produce a holder with
    // null fields. The message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    FrameLayout statesCont = (FrameLayout) rootView;

    return new FingerpaintStatesPanelBinding((FrameLayout) rootView, statesCont);
  }
}
