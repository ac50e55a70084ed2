/*
 * Binds the frag_lay_item_chooser2 layout: a RelativeLayout root that doubles as the background,
 * and a FrameLayout container for items. bind casts the root first, then looks up the single
 * container child, and throws with its resource name when it is absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FragLayItemChooser2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout itemChooserBg;

  @NonNull
  public final FrameLayout itemChooserContItems;

  /**
   * rootView and itemChooserBg are passed the same root object, so both fields refer to one view.
   */
  private FragLayItemChooser2Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout itemChooserBg, @NonNull FrameLayout itemChooserContItems) {
    this.rootView = rootView;
    this.itemChooserBg = itemChooserBg;
    this.itemChooserContItems = itemChooserContItems;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLayItemChooser2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLayItemChooser2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_lay_item_chooser2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLayItemChooser2Binding bind(@NonNull View rootView) {
    // The root view itself serves as the background layout.
    RelativeLayout itemChooserBg = (RelativeLayout) rootView;

    // The root cast above runs before this block, so a root that is not a RelativeLayout throws
    // ClassCastException before the container is searched. A missing container leaves id at
    // item_chooser_cont_items for the error message.
    int id;
    missingId: {
      id = R.id.item_chooser_cont_items;
      FrameLayout itemChooserContItems = ViewBindings.findChildViewById(rootView, id);
      if (itemChooserContItems == null) {
        break missingId;
      }

      return new FragLayItemChooser2Binding((RelativeLayout) rootView, itemChooserBg,
          itemChooserContItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
