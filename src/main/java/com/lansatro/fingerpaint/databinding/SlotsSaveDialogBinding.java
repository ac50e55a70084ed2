/*
 * Binds the slots_save_dialog layout, a FrameLayout root holding a container at rv_container and
 * two buttons, slots_make_slot and slots_sort. Both inflate overloads finish in bind, which looks
 * up the three children in that order. It returns a binding only if all three are present and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class SlotsSaveDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rvContainer;

  @NonNull
  public final Button slotsMakeSlot;

  @NonNull
  public final Button slotsSort;

  private SlotsSaveDialogBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rvContainer,
      @NonNull Button slotsMakeSlot, @NonNull Button slotsSort) {
    this.rootView = rootView;
    this.rvContainer = rvContainer;
    this.slotsMakeSlot = slotsMakeSlot;
    this.slotsSort = slotsSort;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlotsSaveDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlotsSaveDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here; when attachToParent is true, the root is added to parent
    // by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.slots_save_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlotsSaveDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so breaking out leaves the id of the absent view. For
    // example, if only slots_sort is missing, id holds R.id.slots_sort when control reaches the
    // throw below.
    missingId: {
      id = R.id.rv_container;
      FrameLayout rvContainer = ViewBindings.findChildViewById(rootView, id);
      if (rvContainer == null) {
        break missingId;
      }

      id = R.id.slots_make_slot;
      Button slotsMakeSlot = ViewBindings.findChildViewById(rootView, id);
      if (slotsMakeSlot == null) {
        break missingId;
      }

      id = R.id.slots_sort;
      Button slotsSort = ViewBindings.findChildViewById(rootView, id);
      if (slotsSort == null) {
        break missingId;
      }

      return new SlotsSaveDialogBinding((FrameLayout) rootView, rvContainer, slotsMakeSlot,
          slotsSort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
