/*
 * Wraps the paste_unit_btn layout, whose only view is a Button serving as the root, so there is
 * nothing to look up by ID.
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

public final class PasteUnitBtnBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private PasteUnitBtnBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static PasteUnitBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the button gets no layout parameters from a container until it is added to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasteUnitBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.paste_unit_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasteUnitBtnBinding bind(@NonNull View rootView) {
    // Checked by hand because no ID lookup runs that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a Button.
    return new PasteUnitBtnBinding((Button) rootView);
  }
}
