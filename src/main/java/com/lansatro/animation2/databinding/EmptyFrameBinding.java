/*
 * Binds the empty_frame layout, whose root is itself a TextView. bind does no id lookup: it casts
 * the root and stores that same object twice, as rootView and as emptyFrame.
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

public final class EmptyFrameBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView emptyFrame;

  private EmptyFrameBinding(@NonNull TextView rootView, @NonNull TextView emptyFrame) {
    this.rootView = rootView;
    this.emptyFrame = emptyFrame;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyFrameBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message "rootView", since the casts below
    // would pass null through and produce a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup can fail here, so a non-TextView root is the only other error, a
    // ClassCastException from this cast.
    TextView emptyFrame = (TextView) rootView;

    // getRoot and emptyFrame therefore return the same view.
    return new EmptyFrameBinding((TextView) rootView, emptyFrame);
  }
}
