/*
 * Holds typed references to the views of the fingerpaint layout, so callers do not have to look up
 * ids again and again. There are two ways in: inflate builds the tree from R.layout.fingerpaint
 * and hands it to bind, or an existing tree goes straight to bind. bind finds each required child
 * by id in a fixed order. It either builds the holder or throws, naming the first id it could not
 * find. The private constructor sets every field once, and none changes afterwards.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.commons.utils.ui.FullscreenHint;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.fingerpaint.ControlsWidget;

public final class FingerpaintBinding implements ViewBinding {
  /**
   * Top of the view tree, returned by getRoot(). bind casts the passed view to RelativeLayout, so
   * the layout's root element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is found below the root by bind and is non-null once construction
   * succeeds.
   */
  @NonNull
  public final ControlsWidget fingerControls;

  @NonNull
  public final FullscreenHint fsHint;

  @NonNull
  public final LinearLayout openPanelsButtons;

  @NonNull
  public final FrameLayout panelsContainer;

  @NonNull
  public final FrameLayout rasterFrame;

  @NonNull
  public final ImageButton toggleBrushSett;

  @NonNull
  public final ImageButton toggleStatesSett;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FingerpaintBinding(@NonNull RelativeLayout rootView,
      @NonNull ControlsWidget fingerControls, @NonNull FullscreenHint fsHint,
      @NonNull LinearLayout openPanelsButtons, @NonNull FrameLayout panelsContainer,
      @NonNull FrameLayout rasterFrame, @NonNull ImageButton toggleBrushSett,
      @NonNull ImageButton toggleStatesSett) {
    this.rootView = rootView;
    this.fingerControls = fingerControls;
    this.fsHint = fsHint;
    this.openPanelsButtons = openPanelsButtons;
    this.panelsContainer = panelsContainer;
    this.rasterFrame = rasterFrame;
    this.toggleBrushSett = toggleBrushSett;
    this.toggleStatesSett = toggleStatesSett;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is not attached to
   * anything.
   */
  @NonNull
  public static FingerpaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerpaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching. The parent only supplies matching layout params,
    // and the explicit addView below adds the view, exactly once.
    View root = inflater.inflate(R.layout.fingerpaint, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerpaintBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order, and the first failure ends the block. If finger_controls and
      // fs_hint were both absent, the error would name finger_controls.
      id = R.id.finger_controls;
      ControlsWidget fingerControls = ViewBindings.findChildViewById(rootView, id);
      if (fingerControls == null) {
        break missingId;
      }

      id = R.id.fs_hint;
      FullscreenHint fsHint = ViewBindings.findChildViewById(rootView, id);
      if (fsHint == null) {
        break missingId;
      }

      id = R.id.open_panels_buttons;
      LinearLayout openPanelsButtons = ViewBindings.findChildViewById(rootView, id);
      if (openPanelsButtons == null) {
        break missingId;
      }

      id = R.id.panels_container;
      FrameLayout panelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelsContainer == null) {
        break missingId;
      }

      id = R.id.raster_frame;
      FrameLayout rasterFrame = ViewBindings.findChildViewById(rootView, id);
      if (rasterFrame == null) {
        break missingId;
      }

      id = R.id.toggle_brush_sett;
      ImageButton toggleBrushSett = ViewBindings.findChildViewById(rootView, id);
      if (toggleBrushSett == null) {
        break missingId;
      }

      id = R.id.toggle_states_sett;
      ImageButton toggleStatesSett = ViewBindings.findChildViewById(rootView, id);
      if (toggleStatesSett == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new FingerpaintBinding((RelativeLayout) rootView, fingerControls, fsHint,
          openPanelsButtons, panelsContainer, rasterFrame, toggleBrushSett, toggleStatesSett);
    }
    // id still holds the failed lookup's id, which becomes its full resource name in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
