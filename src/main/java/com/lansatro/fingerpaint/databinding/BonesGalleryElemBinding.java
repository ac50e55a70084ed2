/*
 * View binding for the bones_gallery_elem layout: a RelativeLayout root with two ImageButtons and
 * an ImageView, all required. bind looks them up in the order bone_more, elem_highlight, item_view
 * and stops at the first one that is missing.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class BonesGalleryElemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton boneMore;

  @NonNull
  public final ImageView elemHighlight;

  @NonNull
  public final ImageButton itemView;

  /**
   * Private, so instances come only from bind after every view was found non-null.
   */
  private BonesGalleryElemBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton boneMore,
      @NonNull ImageView elemHighlight, @NonNull ImageButton itemView) {
    this.rootView = rootView;
    this.boneMore = boneMore;
    this.elemHighlight = elemHighlight;
    this.itemView = itemView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BonesGalleryElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonesGalleryElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; when attachToParent is true it must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.bones_gallery_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonesGalleryElemBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error below can name it.
    int id;
    // For example, if elem_highlight is missing, bone_more is found, the break leaves id at
    // R.id.elem_highlight, and item_view is never looked up.
    missingId: {
      id = R.id.bone_more;
      ImageButton boneMore = ViewBindings.findChildViewById(rootView, id);
      if (boneMore == null) {
        break missingId;
      }

      id = R.id.elem_highlight;
      ImageView elemHighlight = ViewBindings.findChildViewById(rootView, id);
      if (elemHighlight == null) {
        break missingId;
      }

      id = R.id.item_view;
      ImageButton itemView = ViewBindings.findChildViewById(rootView, id);
      if (itemView == null) {
        break missingId;
      }

      return new BonesGalleryElemBinding((RelativeLayout) rootView, boneMore, elemHighlight,
          itemView);
    }
    // The numeric id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
