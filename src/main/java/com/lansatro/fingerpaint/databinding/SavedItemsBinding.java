/*
 * Binds the saved_items layout, a LinearLayout root holding two TextViews and an ImageView.
 * inflate builds the layout and passes its root to bind. bind resolves the three children by ID
 * and throws if any is absent, so a returned binding never holds a null view.
 */
package com.lansatro.fingerpaint.databinding;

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

import com.lansatro.fingerpaint.R;

public final class SavedItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView modified;

  @NonNull
  public final ImageView saveThumb;

  @NonNull
  public final TextView savedLabel;

  private SavedItemsBinding(@NonNull LinearLayout rootView, @NonNull TextView modified,
      @NonNull ImageView saveThumb, @NonNull TextView savedLabel) {
    this.rootView = rootView;
    this.modified = modified;
    this.saveThumb = saveThumb;
    this.savedLabel = savedLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is left detached and carries no layout params from a
   * container.
   */
  @NonNull
  public static SavedItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since the view is added by addView here rather
   * than by the inflater.
   */
  @NonNull
  public static SavedItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.saved_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedItemsBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    missingId: {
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

      // The root is cast only once modified, saveThumb and savedLabel have all been found.
      return new SavedItemsBinding((LinearLayout) rootView, modified, saveThumb, savedLabel);
    }
    // For example, if save_thumb is absent, id still equals R.id.save_thumb here and the exception
    // message ends with its resource entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
