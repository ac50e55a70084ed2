/*
 * Inflates or wraps the saved_items layout and keeps typed references to its LinearLayout root, a
 * nested LinearLayout, two TextViews and an ImageView. bind looks up four children by id in order
 * and throws NullPointerException naming the first missing one. LinearLayout03 is not looked up;
 * it is the root itself, so rootView and LinearLayout03 hold the same view.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class SavedItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  /**
   * Same object as rootView; bind sets it from the root.
   */
  @NonNull
  public final LinearLayout LinearLayout03;

  @NonNull
  public final TextView modified;

  @NonNull
  public final ImageView saveThumb;

  @NonNull
  public final TextView savedLabel;

  private SavedItemsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull LinearLayout LinearLayout03, @NonNull TextView modified,
      @NonNull ImageView saveThumb, @NonNull TextView savedLabel) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout03 = LinearLayout03;
    this.modified = modified;
    this.saveThumb = saveThumb;
    this.savedLabel = savedLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.saved_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedItemsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // Lookups run LinearLayout01, modified, save_thumb, saved_label. For example, if modified is
    // found but save_thumb is not, the error names save_thumb.
    missingId: {
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      // The root is cast instead of searched for. A root that is not a LinearLayout throws
      // ClassCastException here, after LinearLayout01 has already been found.
      LinearLayout LinearLayout03 = (LinearLayout) rootView;

      id = R.id.modified;
      TextView modified = ViewBindings.findChildViewById(rootView, id);
      if (modified == null) {
        break missingId;
      }

      id = R.id.save_thumb;
      ImageView saveThumb = ViewBindings.findChildViewById(rootView, id);
      if (saveThumb == null) {
        break missingId;
      }

      id = R.id.saved_label;
      TextView savedLabel = ViewBindings.findChildViewById(rootView, id);
      if (savedLabel == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as LinearLayout03.
      return new SavedItemsBinding(LinearLayout03, LinearLayout01, LinearLayout03, modified,
          saveThumb, savedLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
