/*
 * Binds the controls_main layout, whose ConstraintLayout root holds the controls container and
 * scroll view, a FrameLayout, five Buttons, one ImageButton and a Panels view. inflate either
 * returns a detached root or adds it to the given parent, and both paths then go through bind.
 * bind resolves the ten children in the order they are declared and stops at the first absent one,
 * reporting its resource name. Only when all of them are found is the instance constructed, and
 * dashboard and getRoot then return the same root object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.Panels;

public final class ControlsMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ScrollView controlsScroll;

  /**
   * Not a separate child: it is rootView under another name, filled by a cast of the root in bind.
   */
  @NonNull
  public final ConstraintLayout dashboard;

  @NonNull
  public final FrameLayout fragmentCont;

  @NonNull
  public final Button mainBtnFrame;

  @NonNull
  public final Button mainBtnInsert;

  /**
   * Typed as ImageButton, unlike the other main_btn views; the lookup in bind is generic, so a
   * view of another class under this ID fails with ClassCastException when it is assigned.
   */
  @NonNull
  public final ImageButton mainBtnNav;

  @NonNull
  public final Button mainBtnPlay;

  @NonNull
  public final Button mainBtnProps;

  @NonNull
  public final Button mainBtnUndo;

  @NonNull
  public final Panels mainTools;

  private ControlsMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout controls,
      @NonNull ScrollView controlsScroll, @NonNull ConstraintLayout dashboard,
      @NonNull FrameLayout fragmentCont, @NonNull Button mainBtnFrame,
      @NonNull Button mainBtnInsert, @NonNull ImageButton mainBtnNav, @NonNull Button mainBtnPlay,
      @NonNull Button mainBtnProps, @NonNull Button mainBtnUndo, @NonNull Panels mainTools) {
    this.rootView = rootView;
    this.controls = controls;
    this.controlsScroll = controlsScroll;
    this.dashboard = dashboard;
    this.fragmentCont = fragmentCont;
    this.mainBtnFrame = mainBtnFrame;
    this.mainBtnInsert = mainBtnInsert;
    this.mainBtnNav = mainBtnNav;
    this.mainBtnPlay = mainBtnPlay;
    this.mainBtnProps = mainBtnProps;
    this.mainBtnUndo = mainBtnUndo;
    this.mainTools = mainTools;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand rather than through the inflater, so the returned root is
    // the inflated layout itself and not the parent; a null parent is only allowed when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.controls_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsMainBinding bind(@NonNull View rootView) {
    int id;
    // If main_btn_frame is absent, id still holds main_btn_frame when the break lands after this
    // block, so the exception names it, and the lookups from main_btn_insert onward never run.
    missingId: {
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

      // The dashboard needs no search, because findChildViewById does not match the root itself;
      // the cast assumes the layout's root is a ConstraintLayout.
      ConstraintLayout dashboard = (ConstraintLayout) rootView;

      id = R.id.fragment_cont;
      FrameLayout fragmentCont = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCont == null) {
        break missingId;
      }

      id = R.id.main_btn_frame;
      Button mainBtnFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnFrame == null) {
        break missingId;
      }

      id = R.id.main_btn_insert;
      Button mainBtnInsert = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnInsert == null) {
        break missingId;
      }

      id = R.id.main_btn_nav;
      ImageButton mainBtnNav = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnNav == null) {
        break missingId;
      }

      id = R.id.main_btn_play;
      Button mainBtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnPlay == null) {
        break missingId;
      }

      id = R.id.main_btn_props;
      Button mainBtnProps = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnProps == null) {
        break missingId;
      }

      id = R.id.main_btn_undo;
      Button mainBtnUndo = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnUndo == null) {
        break missingId;
      }

      id = R.id.main_tools;
      // Whatever view carries main_tools is cast to Panels on assignment, so a view of another
      // class under this ID fails with ClassCastException here instead of yielding null.
      Panels mainTools = ViewBindings.findChildViewById(rootView, id);
      if (mainTools == null) {
        break missingId;
      }

      return new ControlsMainBinding((ConstraintLayout) rootView, controls, controlsScroll,
          dashboard, fragmentCont, mainBtnFrame, mainBtnInsert, mainBtnNav, mainBtnPlay, mainBtnProps,
          mainBtnUndo, mainTools);
    }
    // The exception names the first view in lookup order that was not found, not every missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
