/*
 * Wraps a layout whose root is a single TextView and gives typed access to it; both inflate
 * overloads build the view from R.layout.font_chooser_elem and hand it to bind, which casts it and
 * stores it as the root.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class FontChooserElemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FontChooserElemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontChooserElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontChooserElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout parameters for the new root. Attaching is
    // done just below instead, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.font_chooser_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontChooserElemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FontChooserElemBinding((TextView) rootView);
  }
}
