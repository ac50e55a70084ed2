/*
 * View binding for the bones_gallery layout; it has no child views to look up and only wraps the
 * RelativeLayout root.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class BonesGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private BonesGalleryBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BonesGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonesGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent, if any, only supplies layout params; attaching waits
    // for the check below.
    View root = inflater.inflate(R.layout.bones_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonesGalleryBinding bind(@NonNull View rootView) {
    // Null is rejected here because the cast below would otherwise let a null root through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the root view to be a RelativeLayout, or it throws ClassCastException.
    return new BonesGalleryBinding((RelativeLayout) rootView);
  }
}
