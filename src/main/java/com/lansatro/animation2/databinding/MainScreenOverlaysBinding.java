/*
 * Binds the main_screen_overlays layout: a FrameLayout root with a FullscreenHint child and a
 * ScreenFlash child. The layout can be inflated on its own. MainBinding.bind also calls bind here
 * on the view it finds with id main_overlays_include, so a missing overlay view surfaces while the
 * main screen is being bound.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ui.FullscreenHint;

import ru.prinoto.stickman.widgets.ScreenFlash;

public final class MainScreenOverlaysBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FullscreenHint fsHint;

  @NonNull
  public final ScreenFlash scrFlash;

  private MainScreenOverlaysBinding(@NonNull FrameLayout rootView, @NonNull FullscreenHint fsHint,
      @NonNull ScreenFlash scrFlash) {
    this.rootView = rootView;
    this.fsHint = fsHint;
    this.scrFlash = scrFlash;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenOverlaysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenOverlaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not the parent, is returned and passed to
    // bind.
    View root = inflater.inflate(R.layout.main_screen_overlays, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenOverlaysBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // fs_hint is checked before scr_flash, so when both are absent the message names only fs_hint.
    missingId: {
      id = R.id.fs_hint;
      FullscreenHint fsHint = ViewBindings.findChildViewById(rootView, id);
      if (fsHint == null) {
        break missingId;
      }

      id = R.id.scr_flash;
      ScreenFlash scrFlash = ViewBindings.findChildViewById(rootView, id);
      if (scrFlash == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. When called from MainBinding, that root is the view
      // with id main_overlays_include.
      return new MainScreenOverlaysBinding((FrameLayout) rootView, fsHint, scrFlash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
