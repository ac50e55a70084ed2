/*
 * View binding for the autosaved_item_slot layout: a FrameLayout root with one required ImageView,
 * which bind finds by id and both inflate overloads call.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class AutosavedItemSlotBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView autosavedSlot;

  private AutosavedItemSlotBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView autosavedSlot) {
    this.rootView = rootView;
    this.autosavedSlot = autosavedSlot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutosavedItemSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutosavedItemSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; the root is added to it below only when
    // attachToParent is true, and then the parent must not be null.
    View root = inflater.inflate(R.layout.autosaved_item_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutosavedItemSlotBinding bind(@NonNull View rootView) {
    int id;
    // If the autosaved_slot view is missing, the break skips the return and the code below throws
    // a NullPointerException naming that id.
    missingId: {
      id = R.id.autosaved_slot;
      ImageView autosavedSlot = ViewBindings.findChildViewById(rootView, id);
      if (autosavedSlot == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout.
      return new AutosavedItemSlotBinding((FrameLayout) rootView, autosavedSlot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
