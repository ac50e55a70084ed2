/*
 * Binds kurwa_drag_ops, a ConstraintLayout with two Guidelines and three ImageViews. inflate
 * creates the tree and always ends in bind. bind checks five ids in field order and either returns
 * a binding holding all five views plus the root, or throws for the first id it could not find.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class KurwaDragOpsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Guidelines are looked up and kept like the image views, so they must stay in the layout
   * under these ids.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView kurwaRotate;

  @NonNull
  public final ImageView kurwaScale;

  @NonNull
  public final ImageView kurwaTransform;

  private KurwaDragOpsBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull ImageView kurwaRotate,
      @NonNull ImageView kurwaScale, @NonNull ImageView kurwaTransform) {
    this.rootView = rootView;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.kurwaRotate = kurwaRotate;
    this.kurwaScale = kurwaScale;
    this.kurwaTransform = kurwaTransform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KurwaDragOpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KurwaDragOpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the layout params; the single attach is the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.kurwa_drag_ops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KurwaDragOpsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    // Example: if both guidelines and kurwa_rotate are found but kurwa_scale is not, the break
    // leaves id at R.id.kurwa_scale and kurwa_transform is never searched.
    missingId: {
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.kurwa_rotate;
      ImageView kurwaRotate = ViewBindings.findChildViewById(rootView, id);
      if (kurwaRotate == null) {
        break missingId;
      }

      id = R.id.kurwa_scale;
      ImageView kurwaScale = ViewBindings.findChildViewById(rootView, id);
      if (kurwaScale == null) {
        break missingId;
      }

      id = R.id.kurwa_transform;
      ImageView kurwaTransform = ViewBindings.findChildViewById(rootView, id);
      if (kurwaTransform == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null, which is what backs the NonNull
      // declarations on every public field.
      return new KurwaDragOpsBinding((ConstraintLayout) rootView, guideline2, guideline3,
          kurwaRotate, kurwaScale, kurwaTransform);
    }
    // The failure is reported as a NullPointerException whose message carries the resource name
    // instead of the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
