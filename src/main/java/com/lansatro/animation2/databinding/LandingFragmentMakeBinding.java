/*
 * Binds the landing_fragment_make layout, whose root is a ConstraintLayout, to typed fields for
 * two Guidelines, four buttons, a settings image button, a version label, an autosave container
 * and a plain View. Both inflate overloads end in bind, which resolves the ten child ids in order.
 * bind builds the binding only when every one is present, and otherwise throws naming the first
 * absent id. Callers then use the final fields directly, and getRoot gives the same
 * ConstraintLayout that was checked.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class LandingFragmentMakeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final Button landing4Cartoon;

  @NonNull
  public final Button landing4Feature;

  @NonNull
  public final Button landing4Items;

  @NonNull
  public final ImageButton landing4Settings;

  @NonNull
  public final TextView landing4Version;

  @NonNull
  public final FrameLayout landingAutosavedCont;

  @NonNull
  public final Button makeDebug;

  @NonNull
  public final View view;

  private LandingFragmentMakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline10, @NonNull Guideline guideline7,
      @NonNull Button landing4Cartoon, @NonNull Button landing4Feature,
      @NonNull Button landing4Items, @NonNull ImageButton landing4Settings,
      @NonNull TextView landing4Version, @NonNull FrameLayout landingAutosavedCont,
      @NonNull Button makeDebug, @NonNull View view) {
    this.rootView = rootView;
    this.guideline10 = guideline10;
    this.guideline7 = guideline7;
    this.landing4Cartoon = landing4Cartoon;
    this.landing4Feature = landing4Feature;
    this.landing4Items = landing4Items;
    this.landing4Settings = landing4Settings;
    this.landing4Version = landing4Version;
    this.landingAutosavedCont = landingAutosavedCont;
    this.makeDebug = makeDebug;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LandingFragmentMakeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root has no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LandingFragmentMakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so the parent only supplies layout params; the root is added below only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.landing_fragment_make, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true makes this call throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LandingFragmentMakeBinding bind(@NonNull View rootView) {
    int id;
    // The children are checked in this order, and the first null breaks out with id still holding
    // that view's id. For example, if landing4_items and make_debug are both absent, the error
    // names landing4_items.
    missingId: {
      // The guidelines are required like the visible controls, so a layout that leaves either out
      // fails at bind.
      id = R.id.guideline10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.landing4_cartoon;
      Button landing4Cartoon = ViewBindings.findChildViewById(rootView, id);
      if (landing4Cartoon == null) {
        break missingId;
      }

      id = R.id.landing4_feature;
      Button landing4Feature = ViewBindings.findChildViewById(rootView, id);
      if (landing4Feature == null) {
        break missingId;
      }

      id = R.id.landing4_items;
      Button landing4Items = ViewBindings.findChildViewById(rootView, id);
      if (landing4Items == null) {
        break missingId;
      }

      id = R.id.landing4_settings;
      ImageButton landing4Settings = ViewBindings.findChildViewById(rootView, id);
      if (landing4Settings == null) {
        break missingId;
      }

      id = R.id.landing4_version;
      TextView landing4Version = ViewBindings.findChildViewById(rootView, id);
      if (landing4Version == null) {
        break missingId;
      }

      id = R.id.landing_autosaved_cont;
      FrameLayout landingAutosavedCont = ViewBindings.findChildViewById(rootView, id);
      if (landingAutosavedCont == null) {
        break missingId;
      }

      id = R.id.make_debug;
      Button makeDebug = ViewBindings.findChildViewById(rootView, id);
      if (makeDebug == null) {
        break missingId;
      }

      id = R.id.view;
      // This child is typed only as View, so a view of any class with this id is accepted.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException after all ten
      // lookups have succeeded.
      return new LandingFragmentMakeBinding((ConstraintLayout) rootView, guideline10, guideline7,
          landing4Cartoon, landing4Feature, landing4Items, landing4Settings, landing4Version,
          landingAutosavedCont, makeDebug, view);
    }
    // The id is turned into its resource name only on failure, so the error message can name the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
