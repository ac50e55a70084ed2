/*
 * Binds the whatsnew layout to typed fields: a RelativeLayout root, one button and a FrameLayout
 * container. Inflation creates the tree and passes its root to bind, which finds both children and
 * throws if either is absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class WhatsnewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button doWatchTut2;

  @NonNull
  public final FrameLayout whatsnewCont;

  private WhatsnewBinding(@NonNull RelativeLayout rootView, @NonNull Button doWatchTut2,
      @NonNull FrameLayout whatsnewCont) {
    this.rootView = rootView;
    this.doWatchTut2 = doWatchTut2;
    this.whatsnewCont = whatsnewCont;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsnewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsnewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the layout's own root as the returned view; it is attached by hand afterwards,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.whatsnew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsnewBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search lets a break report the first missing child; if do_watch_tut_2
    // is absent, whatsnew_cont is never looked up.
    missingId: {
      id = R.id.do_watch_tut_2;
      Button doWatchTut2 = ViewBindings.findChildViewById(rootView, id);
      if (doWatchTut2 == null) {
        break missingId;
      }

      id = R.id.whatsnew_cont;
      FrameLayout whatsnewCont = ViewBindings.findChildViewById(rootView, id);
      if (whatsnewCont == null) {
        break missingId;
      }

      // The cast requires the given root to be a RelativeLayout.
      return new WhatsnewBinding((RelativeLayout) rootView, doWatchTut2, whatsnewCont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
