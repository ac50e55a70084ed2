/*
 * Binds the testcrop layout, a RelativeLayout root with a button at testcrop_btn and an image at
 * testcrop_img, and exposes them as typed final fields. Either inflate overload inflates the
 * layout and delegates to bind. bind requires both children and reports the first missing one by
 * its resource name.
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

public final class TestcropBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button testcropBtn;

  @NonNull
  public final ImageView testcropImg;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private TestcropBinding(@NonNull RelativeLayout rootView, @NonNull Button testcropBtn,
      @NonNull ImageView testcropImg) {
    this.rootView = rootView;
    this.testcropBtn = testcropBtn;
    this.testcropImg = testcropImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestcropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestcropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.testcrop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestcropBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.testcrop_btn;
      // The view found here must be a Button; a view of another type throws a ClassCastException
      // on this assignment rather than the missing-id exception.
      Button testcropBtn = ViewBindings.findChildViewById(rootView, id);
      if (testcropBtn == null) {
        break missingId;
      }

      id = R.id.testcrop_img;
      ImageView testcropImg = ViewBindings.findChildViewById(rootView, id);
      if (testcropImg == null) {
        break missingId;
      }

      return new TestcropBinding((RelativeLayout) rootView, testcropBtn, testcropImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
