/*
 * Binds the bg_chooser_fragment layout, a LinearLayout root that holds a ProgressBar, three
 * Buttons and a FrameLayout. inflate creates the views and passes the root to bind, which looks up
 * all five ids in order and builds the binding only when each one is present. The first absent id
 * ends the lookup and is reported by its resource name in a NullPointerException, so the fields of
 * a returned binding are never null.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class BgChooserFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar bgChooserProgress;

  @NonNull
  public final Button bgDraw;

  @NonNull
  public final Button bgPick;

  @NonNull
  public final Button bgSolid;

  /**
   * Only the FrameLayout itself is bound; anything inside it has to be looked up through rvCont.
   */
  @NonNull
  public final FrameLayout rvCont;

  private BgChooserFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar bgChooserProgress, @NonNull Button bgDraw, @NonNull Button bgPick,
      @NonNull Button bgSolid, @NonNull FrameLayout rvCont) {
    this.rootView = rootView;
    this.bgChooserProgress = bgChooserProgress;
    this.bgDraw = bgDraw;
    this.bgPick = bgPick;
    this.bgSolid = bgSolid;
    this.rvCont = rvCont;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BgChooserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent with attachToParent false, so the root is neither attached nor
    // given layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BgChooserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bg_chooser_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BgChooserFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups follow the order written, so with both bg_chooser_progress and rv_cont missing,
      // the exception names bg_chooser_progress only.
      id = R.id.bg_chooser_progress;
      ProgressBar bgChooserProgress = ViewBindings.findChildViewById(rootView, id);
      if (bgChooserProgress == null) {
        break missingId;
      }

      id = R.id.bg_draw;
      Button bgDraw = ViewBindings.findChildViewById(rootView, id);
      if (bgDraw == null) {
        break missingId;
      }

      id = R.id.bg_pick;
      Button bgPick = ViewBindings.findChildViewById(rootView, id);
      if (bgPick == null) {
        break missingId;
      }

      id = R.id.bg_solid;
      Button bgSolid = ViewBindings.findChildViewById(rootView, id);
      if (bgSolid == null) {
        break missingId;
      }

      id = R.id.rv_cont;
      FrameLayout rvCont = ViewBindings.findChildViewById(rootView, id);
      if (rvCont == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all five lookups, so a root of the wrong type gives
      // ClassCastException and not the missing-view message.
      return new BgChooserFragmentBinding((LinearLayout) rootView, bgChooserProgress, bgDraw, bgPick,
          bgSolid, rvCont);
    }
    // Builds the message from the id left by the break; getResourceName gives the
    // package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
