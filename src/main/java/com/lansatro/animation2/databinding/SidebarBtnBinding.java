/*
 * Binds the sidebar button layout, whose root view is itself a Button. There are no child lookups,
 * and getRoot returns that button directly.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class SidebarBtnBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private SidebarBtnBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static SidebarBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SidebarBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sidebar_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SidebarBtnBinding bind(@NonNull View rootView) {
    // A null root throws a NullPointerException with the message "rootView", not the missing-id
    // message that bindings with children use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a Button makes this cast throw ClassCastException.
    return new SidebarBtnBinding((Button) rootView);
  }
}
