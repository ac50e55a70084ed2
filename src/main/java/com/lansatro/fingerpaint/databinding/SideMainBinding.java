/*
 * Binds the side_main layout: a LinearLayout root with seven ImageButton children and one
 * FrameLayout child, all looked up by ID in bind. The root is exposed twice, through getRoot and
 * as toolsPanel. Both inflate overloads end in bind, which checks all eight children in field
 * order and throws naming the first missing one. A returned instance therefore holds no nulls.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class SideMainBinding implements ViewBinding {
  /**
   * Same object as toolsPanel; both come from casting the one view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ready;

  @NonNull
  public final FrameLayout statesCont;

  @NonNull
  public final ImageButton toolBg;

  @NonNull
  public final ImageButton toolFreehand;

  @NonNull
  public final ImageButton toolOval;

  @NonNull
  public final ImageButton toolRectangle;

  @NonNull
  public final ImageButton toolSel;

  @NonNull
  public final ImageButton toolUndo;

  /**
   * Not found by ID; bind assigns the root view itself here.
   */
  @NonNull
  public final LinearLayout toolsPanel;

  /**
   * Private, so the only route to an instance is bind, with every reference already checked.
   */
  private SideMainBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ready,
      @NonNull FrameLayout statesCont, @NonNull ImageButton toolBg,
      @NonNull ImageButton toolFreehand, @NonNull ImageButton toolOval,
      @NonNull ImageButton toolRectangle, @NonNull ImageButton toolSel,
      @NonNull ImageButton toolUndo, @NonNull LinearLayout toolsPanel) {
    this.rootView = rootView;
    this.ready = ready;
    this.statesCont = statesCont;
    this.toolBg = toolBg;
    this.toolFreehand = toolFreehand;
    this.toolOval = toolOval;
    this.toolRectangle = toolRectangle;
    this.toolSel = toolSel;
    this.toolUndo = toolUndo;
    this.toolsPanel = toolsPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root unattached and without container layout params; callers add it themselves.
   */
  @NonNull
  public static SideMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater while not attaching lets it build layout params for the root.
   * The root is added only if attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static SideMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.side_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideMainBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    // Each lookup searches beneath rootView. A null result skips all later lookups and jumps to
    // the error.
    missingId: {
      id = R.id.ready;
      ImageButton ready = ViewBindings.findChildViewById(rootView, id);
      if (ready == null) {
        break missingId;
      }

      id = R.id.states_cont;
      FrameLayout statesCont = ViewBindings.findChildViewById(rootView, id);
      if (statesCont == null) {
        break missingId;
      }

      id = R.id.tool_bg;
      ImageButton toolBg = ViewBindings.findChildViewById(rootView, id);
      if (toolBg == null) {
        break missingId;
      }

      id = R.id.tool_freehand;
      ImageButton toolFreehand = ViewBindings.findChildViewById(rootView, id);
      if (toolFreehand == null) {
        break missingId;
      }

      id = R.id.tool_oval;
      ImageButton toolOval = ViewBindings.findChildViewById(rootView, id);
      if (toolOval == null) {
        break missingId;
      }

      id = R.id.tool_rectangle;
      ImageButton toolRectangle = ViewBindings.findChildViewById(rootView, id);
      if (toolRectangle == null) {
        break missingId;
      }

      id = R.id.tool_sel;
      ImageButton toolSel = ViewBindings.findChildViewById(rootView, id);
      if (toolSel == null) {
        break missingId;
      }

      id = R.id.tool_undo;
      ImageButton toolUndo = ViewBindings.findChildViewById(rootView, id);
      if (toolUndo == null) {
        break missingId;
      }

      // This cast comes after the eight lookups, so a root of the wrong type surfaces as
      // ClassCastException only when every child exists.
      LinearLayout toolsPanel = (LinearLayout) rootView;

      return new SideMainBinding((LinearLayout) rootView, ready, statesCont, toolBg, toolFreehand,
          toolOval, toolRectangle, toolSel, toolUndo, toolsPanel);
    }
    // For example, without tool_oval, id still equals R.id.tool_oval and the message gives that
    // entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
