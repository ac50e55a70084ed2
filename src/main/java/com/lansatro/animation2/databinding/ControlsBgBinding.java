/*
 * Holds typed references to the views of the controls_bg layout so callers can reach its four
 * buttons, the controls container, its scroll view and the root without repeated lookups. Callers
 * either call inflate, which ends in bind, or pass a root they inflated themselves straight to
 * bind. bind checks each required child in turn and builds the instance only once all are found,
 * so every public field is non-null afterwards. The root must be a RelativeLayout, and it is
 * exposed both through getRoot and as dashboard.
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

public final class ControlsBgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button bgBtnAdd;

  @NonNull
  public final Button bgBtnEdit;

  @NonNull
  public final Button bgBtnTween;

  @NonNull
  public final Button bgBtnUndo;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ScrollView controlsScroll;

  /**
   * Same object as rootView: bind casts the root instead of searching for it, because
   * ViewBindings.findChildViewById skips the root view itself.
   */
  @NonNull
  public final RelativeLayout dashboard;

  private ControlsBgBinding(@NonNull RelativeLayout rootView, @NonNull Button bgBtnAdd,
      @NonNull Button bgBtnEdit, @NonNull Button bgBtnTween, @NonNull Button bgBtnUndo,
      @NonNull LinearLayout controls, @NonNull ScrollView controlsScroll,
      @NonNull RelativeLayout dashboard) {
    this.rootView = rootView;
    this.bgBtnAdd = bgBtnAdd;
    this.bgBtnEdit = bgBtnEdit;
    this.bgBtnTween = bgBtnTween;
    this.bgBtnUndo = bgBtnUndo;
    this.controls = controls;
    this.controlsScroll = controlsScroll;
    this.dashboard = dashboard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsBgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsBgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent's layout params,
    // while the attaching is done by hand below; when attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.controls_bg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsBgBinding bind(@NonNull View rootView) {
    // Keeps the ID of the most recent lookup, so after a break it names the first missing view: if
    // bg_btn_add is found but bg_btn_edit is not, the message names bg_btn_edit and the later
    // lookups never run.
    int id;
    missingId: {
      id = R.id.bg_btn_add;
      Button bgBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (bgBtnAdd == null) {
        break missingId;
      }

      id = R.id.bg_btn_edit;
      Button bgBtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (bgBtnEdit == null) {
        break missingId;
      }

      id = R.id.bg_btn_tween;
      Button bgBtnTween = ViewBindings.findChildViewById(rootView, id);
      if (bgBtnTween == null) {
        break missingId;
      }

      id = R.id.bg_btn_undo;
      Button bgBtnUndo = ViewBindings.findChildViewById(rootView, id);
      if (bgBtnUndo == null) {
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

      RelativeLayout dashboard = (RelativeLayout) rootView;

      return new ControlsBgBinding((RelativeLayout) rootView, bgBtnAdd, bgBtnEdit, bgBtnTween,
          bgBtnUndo, controls, controlsScroll, dashboard);
    }
    // Turns the numeric ID into its full resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
