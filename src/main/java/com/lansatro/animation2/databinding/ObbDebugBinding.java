/*
 * Binds the obb_debug layout, a LinearLayout root with five Buttons found by id. inflate inflates
 * the layout with attachToRoot false, adds the root to the parent if asked, and calls bind. bind
 * checks debug_delete_obb, debug_delete_sd, debug_delete_setting, debug_init and debug_state in
 * that order. It throws a NullPointerException naming the first id that is absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class ObbDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button debugDeleteObb;

  @NonNull
  public final Button debugDeleteSd;

  @NonNull
  public final Button debugDeleteSetting;

  @NonNull
  public final Button debugInit;

  @NonNull
  public final Button debugState;

  /**
   * All five view parameters are Buttons, so a reordered argument list still compiles. bind's call
   * must follow this exact order, or each field would hold another button.
   */
  private ObbDebugBinding(@NonNull LinearLayout rootView, @NonNull Button debugDeleteObb,
      @NonNull Button debugDeleteSd, @NonNull Button debugDeleteSetting, @NonNull Button debugInit,
      @NonNull Button debugState) {
    this.rootView = rootView;
    this.debugDeleteObb = debugDeleteObb;
    this.debugDeleteSd = debugDeleteSd;
    this.debugDeleteSetting = debugDeleteSetting;
    this.debugInit = debugInit;
    this.debugState = debugState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObbDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root comes back detached and without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObbDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.obb_debug, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObbDebugBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // For example, if only debug_init is absent, the first three buttons are found, the block
    // breaks at debug_init, and debug_state is never looked up.
    missingId: {
      id = R.id.debug_delete_obb;
      Button debugDeleteObb = ViewBindings.findChildViewById(rootView, id);
      if (debugDeleteObb == null) {
        break missingId;
      }

      id = R.id.debug_delete_sd;
      Button debugDeleteSd = ViewBindings.findChildViewById(rootView, id);
      if (debugDeleteSd == null) {
        break missingId;
      }

      id = R.id.debug_delete_setting;
      Button debugDeleteSetting = ViewBindings.findChildViewById(rootView, id);
      if (debugDeleteSetting == null) {
        break missingId;
      }

      id = R.id.debug_init;
      Button debugInit = ViewBindings.findChildViewById(rootView, id);
      if (debugInit == null) {
        break missingId;
      }

      id = R.id.debug_state;
      Button debugState = ViewBindings.findChildViewById(rootView, id);
      if (debugState == null) {
        break missingId;
      }

      return new ObbDebugBinding((LinearLayout) rootView, debugDeleteObb, debugDeleteSd,
          debugDeleteSetting, debugInit, debugState);
    }
    // Reached only through a break, with id naming the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
