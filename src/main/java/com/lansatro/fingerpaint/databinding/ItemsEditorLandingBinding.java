/*
 * Binds items_editor_landing: a LinearLayout root containing a FrameLayout container, a button and
 * a nested LinearLayout, each found by id. inflate builds the tree and passes it to bind. bind
 * returns a binding only when all three children exist; otherwise it throws, naming the missing
 * one.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class ItemsEditorLandingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout itemsAutosavedContainer;

  @NonNull
  public final Button landEditorNew;

  @NonNull
  public final LinearLayout linearLayout;

  private ItemsEditorLandingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout itemsAutosavedContainer, @NonNull Button landEditorNew,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.itemsAutosavedContainer = itemsAutosavedContainer;
    this.landEditorNew = landEditorNew;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsEditorLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsEditorLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater, so the root is attached at most once, by
    // addView. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.items_editor_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemsEditorLandingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    missingId: {
      id = R.id.items_autosaved_container;
      FrameLayout itemsAutosavedContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsAutosavedContainer == null) {
        break missingId;
      }

      id = R.id.land_editor_new;
      Button landEditorNew = ViewBindings.findChildViewById(rootView, id);
      if (landEditorNew == null) {
        break missingId;
      }

      // Unlike the bindings whose panel is the root, this LinearLayout is a separate child found
      // by id, so it is a different object from rootView.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new ItemsEditorLandingBinding((LinearLayout) rootView, itemsAutosavedContainer,
          landEditorNew, linearLayout);
    }
    // id holds whichever of the three ids was assigned last before the break. For example, a
    // missing land_editor_new yields a message naming that id, and it also means
    // items_autosaved_container was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
