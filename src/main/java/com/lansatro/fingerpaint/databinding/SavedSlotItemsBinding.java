/*
 * Binds the saved_slot_items layout, whose root is a RelativeLayout, to its five required
 * children: three TextViews, an ImageButton and an ImageView. It uses the same IDs modified,
 * save_thumb and saved_label as the saved_items layout and adds dir_label and item_more. inflate
 * builds the view tree and hands it to bind, which checks each child before the private
 * constructor runs.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class SavedSlotItemsBinding implements ViewBinding {
  /**
   * getRoot returns this RelativeLayout, so callers adding the row to a container get that type
   * back.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dirLabel;

  @NonNull
  public final ImageButton itemMore;

  @NonNull
  public final TextView modified;

  @NonNull
  public final ImageView saveThumb;

  @NonNull
  public final TextView savedLabel;

  /**
   * Reached only from bind, after all five lookups succeed.
   */
  private SavedSlotItemsBinding(@NonNull RelativeLayout rootView, @NonNull TextView dirLabel,
      @NonNull ImageButton itemMore, @NonNull TextView modified, @NonNull ImageView saveThumb,
      @NonNull TextView savedLabel) {
    this.rootView = rootView;
    this.dirLabel = dirLabel;
    this.itemMore = itemMore;
    this.modified = modified;
    this.saveThumb = saveThumb;
    this.savedLabel = savedLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedSlotItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent without attaching still gives the root the parent's layout params.
   * Adding happens here, and attachToParent true requires parent to be non-null.
   */
  @NonNull
  public static SavedSlotItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.saved_slot_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedSlotItemsBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    // The first null lookup breaks out and leaves id on the missing view's ID; the lookups after
    // it are skipped.
    missingId: {
      id = R.id.dir_label;
      TextView dirLabel = ViewBindings.findChildViewById(rootView, id);
      if (dirLabel == null) {
        break missingId;
      }

      id = R.id.item_more;
      ImageButton itemMore = ViewBindings.findChildViewById(rootView, id);
      if (itemMore == null) {
        break missingId;
      }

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

      // Casting rootView to RelativeLayout throws ClassCastException if bind is given a root of
      // another type, even though the children were already found.
      return new SavedSlotItemsBinding((RelativeLayout) rootView, dirLabel, itemMore, modified,
          saveThumb, savedLabel);
    }
    // The message names the resource entry, for example one ending in item_more when that button
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
