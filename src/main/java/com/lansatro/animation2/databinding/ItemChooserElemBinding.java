/*
 * Wraps the item_chooser_elem layout so callers get its root LinearLayout and five child views as
 * typed fields instead of repeated id lookups. Both inflate overloads build the view tree and pass
 * it to bind, which finds each child by id and either returns a complete binding or throws. A tree
 * inflated elsewhere can be passed to bind directly, and the final fields keep pointing at the
 * views found then.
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

public final class ItemChooserElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemAuthor;

  @NonNull
  public final ImageView itemMultiframedBadge;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView itemThumb;

  @NonNull
  public final ImageView itemThumbBlock;

  private ItemChooserElemBinding(@NonNull LinearLayout rootView, @NonNull TextView itemAuthor,
      @NonNull ImageView itemMultiframedBadge, @NonNull TextView itemName,
      @NonNull ImageView itemThumb, @NonNull ImageView itemThumbBlock) {
    this.rootView = rootView;
    this.itemAuthor = itemAuthor;
    this.itemMultiframedBadge = itemMultiframedBadge;
    this.itemName = itemName;
    this.itemThumb = itemThumb;
    this.itemThumbBlock = itemThumbBlock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooserElemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooserElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root the parent's layout params without adding
    // it; the add happens below only on request, and throws NullPointerException if attachToParent
    // is true while parent is null.
    View root = inflater.inflate(R.layout.item_chooser_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooserElemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id on the first missing view; if both
    // item_name and item_thumb are absent, the message names item_name.
    missingId: {
      id = R.id.item_author;
      TextView itemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (itemAuthor == null) {
        break missingId;
      }

      id = R.id.item_multiframed_badge;
      ImageView itemMultiframedBadge = ViewBindings.findChildViewById(rootView, id);
      if (itemMultiframedBadge == null) {
        break missingId;
      }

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

      id = R.id.item_thumb_block;
      ImageView itemThumbBlock = ViewBindings.findChildViewById(rootView, id);
      if (itemThumbBlock == null) {
        break missingId;
      }

      // Throws ClassCastException if the tree's root is not a LinearLayout.
      return new ItemChooserElemBinding((LinearLayout) rootView, itemAuthor, itemMultiframedBadge,
          itemName, itemThumb, itemThumbBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
