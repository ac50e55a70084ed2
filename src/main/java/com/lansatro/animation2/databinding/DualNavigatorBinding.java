/*
 * Wraps the dual_navigator layout in one object with a final field per view: a FrameLayout root
 * holding two image buttons, a SeekFramesBar, a LinearLayout and a VerticalRangeBar. inflate
 * creates the layout and delegates to bind. bind resolves the five children by id in field order
 * and builds the binding only when every lookup succeeds. The first lookup that returns null ends
 * the search, so the error names only that view even if later ones are also missing. getRoot
 * returns the FrameLayout to be placed in a window or container.
 */
package com.lansatro.animation2.databinding;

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

import com.lansatro.animation2.R;

import ru.prinoto.stickman.widgets.SeekFramesBar;

import verticalrangebar.VerticalRangeBar;

public final class DualNavigatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnFwd;

  @NonNull
  public final SeekFramesBar frameSeekbar;

  @NonNull
  public final LinearLayout seekbarMargin;

  @NonNull
  public final VerticalRangeBar vertRangeBar;

  private DualNavigatorBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnFwd, @NonNull SeekFramesBar frameSeekbar,
      @NonNull LinearLayout seekbarMargin, @NonNull VerticalRangeBar vertRangeBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFwd = btnFwd;
    this.frameSeekbar = frameSeekbar;
    this.seekbarMargin = seekbarMargin;
    this.vertRangeBar = vertRangeBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualNavigatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualNavigatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true; the root is added by the
    // explicit addView below, and bind runs afterwards on the same root either way.
    View root = inflater.inflate(R.layout.dual_navigator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualNavigatorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run btn_back, btn_fwd, frame_seekbar, seekbar_margin, vert_range_bar; with btn_fwd
    // and vert_range_bar both absent, the chain stops at btn_fwd and the exception reports only
    // that id.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_fwd;
      ImageButton btnFwd = ViewBindings.findChildViewById(rootView, id);
      if (btnFwd == null) {
        break missingId;
      }

      id = R.id.frame_seekbar;
      // findChildViewById is generic, so the result is cast to SeekFramesBar on assignment; a view
      // with this id but of another class throws ClassCastException.
      SeekFramesBar frameSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (frameSeekbar == null) {
        break missingId;
      }

      id = R.id.seekbar_margin;
      LinearLayout seekbarMargin = ViewBindings.findChildViewById(rootView, id);
      if (seekbarMargin == null) {
        break missingId;
      }

      id = R.id.vert_range_bar;
      VerticalRangeBar vertRangeBar = ViewBindings.findChildViewById(rootView, id);
      if (vertRangeBar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, matching the return type of getRoot.
      return new DualNavigatorBinding((FrameLayout) rootView, btnBack, btnFwd, frameSeekbar,
          seekbarMargin, vertRangeBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
