/*
 * Binds the landing layout, a FrameLayout root, to typed fields for two images, a FullscreenHint,
 * a button panel, a container, a loading panel and three buttons. Both inflate overloads inflate
 * the tree and pass it to bind, which resolves the nine child ids one after another. It returns a
 * binding only when all nine are found, and otherwise throws naming the first missing id. The
 * fields are final, so a binding keeps the views it found when it was built.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ui.FullscreenHint;

public final class LandingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dinoCrisp;

  @NonNull
  public final FullscreenHint fsHint;

  @NonNull
  public final ImageView landing4Bg;

  @NonNull
  public final LinearLayout landing4BtnsPanel;

  @NonNull
  public final FrameLayout landing4Container;

  @NonNull
  public final RelativeLayout landing4Loading;

  @NonNull
  public final Button landingLoad;

  @NonNull
  public final Button landingMake;

  @NonNull
  public final Button landingWatch;

  private LandingBinding(@NonNull FrameLayout rootView, @NonNull ImageView dinoCrisp,
      @NonNull FullscreenHint fsHint, @NonNull ImageView landing4Bg,
      @NonNull LinearLayout landing4BtnsPanel, @NonNull FrameLayout landing4Container,
      @NonNull RelativeLayout landing4Loading, @NonNull Button landingLoad,
      @NonNull Button landingMake, @NonNull Button landingWatch) {
    this.rootView = rootView;
    this.dinoCrisp = dinoCrisp;
    this.fsHint = fsHint;
    this.landing4Bg = landing4Bg;
    this.landing4BtnsPanel = landing4BtnsPanel;
    this.landing4Container = landing4Container;
    this.landing4Loading = landing4Loading;
    this.landingLoad = landingLoad;
    this.landingMake = landingMake;
    this.landingWatch = landingWatch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the parent only supplies layout params; adding the root is
    // done below, and a null parent with attachToParent true throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LandingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so breaking out leaves it on the view that was not found. If
    // fs_hint and landing_make are both missing, the error reports fs_hint, because it is checked
    // first.
    missingId: {
      id = R.id.dino_crisp;
      ImageView dinoCrisp = ViewBindings.findChildViewById(rootView, id);
      if (dinoCrisp == null) {
        break missingId;
      }

      id = R.id.fs_hint;
      // The found view must be a FullscreenHint like the field's declared type.
      FullscreenHint fsHint = ViewBindings.findChildViewById(rootView, id);
      if (fsHint == null) {
        break missingId;
      }

      id = R.id.landing4_bg;
      ImageView landing4Bg = ViewBindings.findChildViewById(rootView, id);
      if (landing4Bg == null) {
        break missingId;
      }

      id = R.id.landing4_btns_panel;
      LinearLayout landing4BtnsPanel = ViewBindings.findChildViewById(rootView, id);
      if (landing4BtnsPanel == null) {
        break missingId;
      }

      id = R.id.landing4_container;
      FrameLayout landing4Container = ViewBindings.findChildViewById(rootView, id);
      if (landing4Container == null) {
        break missingId;
      }

      id = R.id.landing4_loading;
      RelativeLayout landing4Loading = ViewBindings.findChildViewById(rootView, id);
      if (landing4Loading == null) {
        break missingId;
      }

      id = R.id.landing_load;
      Button landingLoad = ViewBindings.findChildViewById(rootView, id);
      if (landingLoad == null) {
        break missingId;
      }

      id = R.id.landing_make;
      Button landingMake = ViewBindings.findChildViewById(rootView, id);
      if (landingMake == null) {
        break missingId;
      }

      id = R.id.landing_watch;
      Button landingWatch = ViewBindings.findChildViewById(rootView, id);
      if (landingWatch == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout root is not a FrameLayout, even
      // when all children were found.
      return new LandingBinding((FrameLayout) rootView, dinoCrisp, fsHint, landing4Bg,
          landing4BtnsPanel, landing4Container, landing4Loading, landingLoad, landingMake,
          landingWatch);
    }
    // The resource name is looked up only when a view is missing, so the message names the view
    // instead of giving a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
