/*
 * Binds the item_chooser_dir layout, a LinearLayout with a TextView item_name and an ImageView
 * item_thumb, to a holder. inflate builds the tree and passes it to bind, which returns an
 * instance only after both children are found and otherwise throws a NullPointerException naming
 * the missing id.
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

public final class ItemChooserDirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView itemThumb;

  private ItemChooserDirBinding(@NonNull LinearLayout rootView, @NonNull TextView itemName,
      @NonNull ImageView itemThumb) {
    this.rootView = rootView;
    this.itemName = itemName;
    this.itemThumb = itemThumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooserDirBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooserDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root. parent, when given,
    // supplies layout params, and addView attaches the root only if attachToParent is true.
    View root = inflater.inflate(R.layout.item_chooser_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooserDirBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // item_name is looked up before item_thumb, which fixes which id the error names when both are
    // absent.
    missingId: {
      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_thumb;
      ImageView itemThumb = ViewBindings.findChildViewById(rootView, id);
      if (itemThumb == null) {
        break missingId;
      }

      return new ItemChooserDirBinding((LinearLayout) rootView, itemName, itemThumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
