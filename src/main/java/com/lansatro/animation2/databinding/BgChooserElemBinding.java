/*
 * Binds the bg_chooser_elem layout, whose LinearLayout root holds a single required ImageView,
 * bg_thumb. inflate builds the layout and hands its root to bind, and bind checks that one child
 * and either returns the binding or throws a NullPointerException naming the missing id.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class BgChooserElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bgThumb;

  private BgChooserElemBinding(@NonNull LinearLayout rootView, @NonNull ImageView bgThumb) {
    this.rootView = rootView;
    this.bgThumb = bgThumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BgChooserElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BgChooserElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and parent, when given, only supplies layout params;
    // attaching happens in the addView below, which fails if parent is null and attachToParent is
    // true.
    View root = inflater.inflate(R.layout.bg_chooser_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BgChooserElemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.bg_thumb;
      ImageView bgThumb = ViewBindings.findChildViewById(rootView, id);
      if (bgThumb == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after bg_thumb is found, so a root of another type
      // fails here with ClassCastException.
      return new BgChooserElemBinding((LinearLayout) rootView, bgThumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
