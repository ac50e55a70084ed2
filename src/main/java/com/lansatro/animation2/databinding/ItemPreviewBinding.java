/*
 * Binds the item_preview layout, whose root is a DrawerLayout, to typed fields for an add button,
 * a chooser container, a controls row, a scale button, a state list and a StickmanView. Either
 * inflate overload ends in bind, and bind can also take a tree inflated elsewhere. bind returns a
 * binding only when every looked-up child is present, and throws otherwise. The drawer field and
 * getRoot both hold the one root DrawerLayout, so the drawer needs no separate lookup.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;

public final class ItemPreviewBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button itemPreviewAddItem;

  @NonNull
  public final FrameLayout itemPreviewChooserContainer;

  @NonNull
  public final LinearLayout itemPreviewControls;

  @NonNull
  public final DrawerLayout itemPreviewDrawer;

  @NonNull
  public final ImageButton itemPreviewScale;

  @NonNull
  public final ListView itemPreviewStates;

  @NonNull
  public final StickmanView itemPreviewStickman;

  private ItemPreviewBinding(@NonNull DrawerLayout rootView, @NonNull Button itemPreviewAddItem,
      @NonNull FrameLayout itemPreviewChooserContainer, @NonNull LinearLayout itemPreviewControls,
      @NonNull DrawerLayout itemPreviewDrawer, @NonNull ImageButton itemPreviewScale,
      @NonNull ListView itemPreviewStates, @NonNull StickmanView itemPreviewStickman) {
    this.rootView = rootView;
    this.itemPreviewAddItem = itemPreviewAddItem;
    this.itemPreviewChooserContainer = itemPreviewChooserContainer;
    this.itemPreviewControls = itemPreviewControls;
    this.itemPreviewDrawer = itemPreviewDrawer;
    this.itemPreviewScale = itemPreviewScale;
    this.itemPreviewStates = itemPreviewStates;
    this.itemPreviewStickman = itemPreviewStickman;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root use the parent's layout params;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_preview, parent, false);
    if (attachToParent) {
      // Throws NullPointerException here when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first child not found, leaving id on that view
    // so the message below can name it.
    missingId: {
      id = R.id.item_preview_add_item;
      Button itemPreviewAddItem = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewAddItem == null) {
        break missingId;
      }

      id = R.id.item_preview_chooser_container;
      FrameLayout itemPreviewChooserContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewChooserContainer == null) {
        break missingId;
      }

      id = R.id.item_preview_controls;
      LinearLayout itemPreviewControls = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewControls == null) {
        break missingId;
      }

      // The drawer is the root itself, so it has no null check and is not searched for by id. If
      // the root is not a DrawerLayout, ClassCastException is thrown here, after the first three
      // children were found and before the remaining lookups.
      DrawerLayout itemPreviewDrawer = (DrawerLayout) rootView;

      id = R.id.item_preview_scale;
      ImageButton itemPreviewScale = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewScale == null) {
        break missingId;
      }

      id = R.id.item_preview_states;
      ListView itemPreviewStates = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewStates == null) {
        break missingId;
      }

      id = R.id.item_preview_stickman;
      StickmanView itemPreviewStickman = ViewBindings.findChildViewById(rootView, id);
      if (itemPreviewStickman == null) {
        break missingId;
      }

      // rootView is cast the same way again, so itemPreviewDrawer and the value returned by
      // getRoot are the same object.
      return new ItemPreviewBinding((DrawerLayout) rootView, itemPreviewAddItem,
          itemPreviewChooserContainer, itemPreviewControls, itemPreviewDrawer, itemPreviewScale,
          itemPreviewStates, itemPreviewStickman);
    }
    // The numeric id is turned into its resource name only on this failure path, to make the error
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
