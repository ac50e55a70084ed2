/*
 * Binds the rectangle-cut fragment layout, exposing its root FrameLayout and a CropImageView from
 * the cropper library. inflate builds R.layout.fragment_rectangle_cut and passes the tree to bind.
 * bind requires rect_crop_view to exist below the root and throws a NullPointerException naming it
 * otherwise.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.lansatro.fingerpaint.R;

public final class FragmentRectangleCutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found below the root by bind. The view under rect_crop_view must be a CropImageView, or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final CropImageView rectCropView;

  private FragmentRectangleCutBinding(@NonNull FrameLayout rootView,
      @NonNull CropImageView rectCropView) {
    this.rootView = rootView;
    this.rectCropView = rectCropView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRectangleCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRectangleCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params, and the conditional
    // addView below attaches the view at most once.
    View root = inflater.inflate(R.layout.fragment_rectangle_cut, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRectangleCutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The only required child. When it is absent, the block exits with id still set to this
      // value.
      id = R.id.rect_crop_view;
      CropImageView rectCropView = ViewBindings.findChildViewById(rootView, id);
      if (rectCropView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentRectangleCutBinding((FrameLayout) rootView, rectCropView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
