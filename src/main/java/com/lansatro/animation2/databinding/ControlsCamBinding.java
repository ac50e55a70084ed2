/*
 * Gives typed access to the controls_cam layout: four buttons, the controls container and its
 * scroll view, a FullscreenHint view, and the RelativeLayout root, which is also exposed as
 * dashboard. inflate loads the layout and hands the root to bind, and bind also accepts a root
 * inflated elsewhere. bind looks up each child in a fixed order and throws at the first one that
 * is absent, so a built instance never holds a null field.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ui.FullscreenHint;

public final class ControlsCamBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button camBtnPlay;

  @NonNull
  public final Button camBtnReset;

  @NonNull
  public final Button camBtnTween;

  @NonNull
  public final Button camBtnUndo;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ScrollView controlsScroll;

  @NonNull
  public final RelativeLayout dashboard;

  @NonNull
  public final FullscreenHint fsHint;

  private ControlsCamBinding(@NonNull RelativeLayout rootView, @NonNull Button camBtnPlay,
      @NonNull Button camBtnReset, @NonNull Button camBtnTween, @NonNull Button camBtnUndo,
      @NonNull LinearLayout controls, @NonNull ScrollView controlsScroll,
      @NonNull RelativeLayout dashboard, @NonNull FullscreenHint fsHint) {
    this.rootView = rootView;
    this.camBtnPlay = camBtnPlay;
    this.camBtnReset = camBtnReset;
    this.camBtnTween = camBtnTween;
    this.camBtnUndo = camBtnUndo;
    this.controls = controls;
    this.controlsScroll = controlsScroll;
    this.dashboard = dashboard;
    this.fsHint = fsHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsCamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsCamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching happens in the next step,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.controls_cam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsCamBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // every required child was found, and id then holds fs_hint, the last ID looked up.
    missingId: {
      id = R.id.cam_btn_play;
      Button camBtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (camBtnPlay == null) {
        break missingId;
      }

      id = R.id.cam_btn_reset;
      Button camBtnReset = ViewBindings.findChildViewById(rootView, id);
      if (camBtnReset == null) {
        break missingId;
      }

      id = R.id.cam_btn_tween;
      Button camBtnTween = ViewBindings.findChildViewById(rootView, id);
      if (camBtnTween == null) {
        break missingId;
      }

      id = R.id.cam_btn_undo;
      Button camBtnUndo = ViewBindings.findChildViewById(rootView, id);
      if (camBtnUndo == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.controls_scroll;
      ScrollView controlsScroll = ViewBindings.findChildViewById(rootView, id);
      if (controlsScroll == null) {
        break missingId;
      }

      // The root itself serves as dashboard. This cast runs before the fs_hint lookup, so a root
      // of another type fails with ClassCastException even when fs_hint is also missing.
      RelativeLayout dashboard = (RelativeLayout) rootView;

      id = R.id.fs_hint;
      FullscreenHint fsHint = ViewBindings.findChildViewById(rootView, id);
      if (fsHint == null) {
        break missingId;
      }

      return new ControlsCamBinding((RelativeLayout) rootView, camBtnPlay, camBtnReset, camBtnTween,
          camBtnUndo, controls, controlsScroll, dashboard, fsHint);
    }
    // id still holds the ID whose lookup failed, for example cam_btn_tween if the play and reset
    // buttons were found; its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
