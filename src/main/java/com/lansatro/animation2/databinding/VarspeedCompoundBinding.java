/*
 * Binds the varspeed_compound layout to final typed fields. Its FrameLayout root holds four
 * buttons, a StickmanView, a VerticalSeekBar and a VariableSpeedView. Either inflate overload
 * creates the tree and passes it to bind. bind looks up the seven children in a fixed order and
 * builds the holder only when all are found; otherwise it throws with the name of the first
 * missing ID. Three field types come from other app packages, so each lookup also relies on the
 * layout declaring that exact class for its ID.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.effects.varspeed.VariableSpeedView;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class VarspeedCompoundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button varspeedApply;

  @NonNull
  public final Button varspeedPlay;

  @NonNull
  public final StickmanView varspeedPreview;

  @NonNull
  public final Button varspeedProgress;

  @NonNull
  public final VerticalSeekBar varspeedSeekbar;

  @NonNull
  public final Button varspeedUndo;

  @NonNull
  public final VariableSpeedView varspeedView;

  private VarspeedCompoundBinding(@NonNull FrameLayout rootView, @NonNull Button varspeedApply,
      @NonNull Button varspeedPlay, @NonNull StickmanView varspeedPreview,
      @NonNull Button varspeedProgress, @NonNull VerticalSeekBar varspeedSeekbar,
      @NonNull Button varspeedUndo, @NonNull VariableSpeedView varspeedView) {
    this.rootView = rootView;
    this.varspeedApply = varspeedApply;
    this.varspeedPlay = varspeedPlay;
    this.varspeedPreview = varspeedPreview;
    this.varspeedProgress = varspeedProgress;
    this.varspeedSeekbar = varspeedSeekbar;
    this.varspeedUndo = varspeedUndo;
    this.varspeedView = varspeedView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VarspeedCompoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VarspeedCompoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root, not the parent, so bind gets the right view.
    View root = inflater.inflate(R.layout.varspeed_compound, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VarspeedCompoundBinding bind(@NonNull View rootView) {
    int id;
    // The checks below run from apply to view; the id left after a break is the first one in that
    // order that could not be found.
    missingId: {
      id = R.id.varspeed_apply;
      Button varspeedApply = ViewBindings.findChildViewById(rootView, id);
      if (varspeedApply == null) {
        break missingId;
      }

      id = R.id.varspeed_play;
      Button varspeedPlay = ViewBindings.findChildViewById(rootView, id);
      if (varspeedPlay == null) {
        break missingId;
      }

      id = R.id.varspeed_preview;
      // findChildViewById is generic, so the StickmanView type comes from this assignment. A view
      // of another class with this ID fails with ClassCastException, not with the missing-view
      // exception.
      StickmanView varspeedPreview = ViewBindings.findChildViewById(rootView, id);
      if (varspeedPreview == null) {
        break missingId;
      }

      id = R.id.varspeed_progress;
      Button varspeedProgress = ViewBindings.findChildViewById(rootView, id);
      if (varspeedProgress == null) {
        break missingId;
      }

      id = R.id.varspeed_seekbar;
      VerticalSeekBar varspeedSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (varspeedSeekbar == null) {
        break missingId;
      }

      id = R.id.varspeed_undo;
      Button varspeedUndo = ViewBindings.findChildViewById(rootView, id);
      if (varspeedUndo == null) {
        break missingId;
      }

      id = R.id.varspeed_view;
      VariableSpeedView varspeedView = ViewBindings.findChildViewById(rootView, id);
      if (varspeedView == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new VarspeedCompoundBinding((FrameLayout) rootView, varspeedApply, varspeedPlay,
          varspeedPreview, varspeedProgress, varspeedSeekbar, varspeedUndo, varspeedView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
