/*
 * Binds the testcut layout, a RelativeLayout root with an ImageView at fullScreenImageView and a
 * Button at topRightButton. bind looks up the image first, then the button, and throws a
 * NullPointerException naming the first absent id. On success, the private constructor stores the
 * root and both children.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class TestcutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fullScreenImageView;

  @NonNull
  public final Button topRightButton;

  private TestcutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fullScreenImageView,
      @NonNull Button topRightButton) {
    this.rootView = rootView;
    this.fullScreenImageView = fullScreenImageView;
    this.topRightButton = topRightButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestcutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated against parent without attaching, so parent supplies layout
    // parameters while the returned view is still the layout root. If attachToParent is true and
    // parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.testcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestcutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fullScreenImageView;
      ImageView fullScreenImageView = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenImageView == null) {
        break missingId;
      }

      id = R.id.topRightButton;
      Button topRightButton = ViewBindings.findChildViewById(rootView, id);
      if (topRightButton == null) {
        break missingId;
      }

      return new TestcutBinding((RelativeLayout) rootView, fullScreenImageView, topRightButton);
    }
    // Reached only through a break, so id holds the resource whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
