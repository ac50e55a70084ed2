/*
 * Wraps the custom_scene_size layout, a LinearLayout that holds the two EditText fields
 * customSceneSizeH and customSceneSizeW. inflate creates the view tree and passes it to bind,
 * which checks both fields before building the instance, so neither field can be null afterwards.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class CustomSceneSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customSceneSizeH;

  @NonNull
  public final EditText customSceneSizeW;

  private CustomSceneSizeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customSceneSizeH, @NonNull EditText customSceneSizeW) {
    this.rootView = rootView;
    this.customSceneSizeH = customSceneSizeH;
    this.customSceneSizeW = customSceneSizeW;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSceneSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSceneSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below only when asked, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.custom_scene_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSceneSizeBinding bind(@NonNull View rootView) {
    int id;
    // The H field is looked up before the W field, so when both are absent the message names
    // custom_scene_size_h.
    missingId: {
      id = R.id.custom_scene_size_h;
      EditText customSceneSizeH = ViewBindings.findChildViewById(rootView, id);
      if (customSceneSizeH == null) {
        break missingId;
      }

      id = R.id.custom_scene_size_w;
      EditText customSceneSizeW = ViewBindings.findChildViewById(rootView, id);
      if (customSceneSizeW == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root passed to bind is not a LinearLayout.
      return new CustomSceneSizeBinding((LinearLayout) rootView, customSceneSizeH, customSceneSizeW);
    }
    // Reached only through a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
