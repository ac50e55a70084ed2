/*
 * Binds include_states_panel, whose only exposed view is its FrameLayout root, available both
 * through getRoot() and as statesCont. There are no children to look up, so bind just checks the
 * argument and casts it.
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

public final class IncludeStatesPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout statesCont;

  private IncludeStatesPanelBinding(@NonNull FrameLayout rootView,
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
  public static IncludeStatesPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeStatesPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_states_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeStatesPanelBinding bind(@NonNull View rootView) {
    // Without this check, a null rootView would pass the cast unchanged and produce a binding
    // whose root and statesCont are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // statesCont and rootView are the same FrameLayout; a root of another type throws
    // ClassCastException.
    FrameLayout statesCont = (FrameLayout) rootView;

    return new IncludeStatesPanelBinding((FrameLayout) rootView, statesCont);
  }
}
