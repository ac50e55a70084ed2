/*
 * Binds the unit_animations layout to typed public fields. Its ScrollView root contains a toggle,
 * a label, a row container, a loop checkbox, two buttons and a seek bar. The two inflate overloads
 * lead into bind, which looks up all seven views in a fixed order and constructs the holder only
 * once every one is present. The fields are final and set once in the private constructor, so a
 * holder always reflects the tree it was bound against; a fresh tree needs a new call to bind.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class UnitAnimationsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ToggleButton automaticAnimation;

  @NonNull
  public final TextView automaticAnimationLabel;

  @NonNull
  public final LinearLayout automaticAnimationLay;

  @NonNull
  public final CheckBox automaticAnimationLoop;

  @NonNull
  public final Button automaticAnimationRange;

  @NonNull
  public final Button ok;

  @NonNull
  public final SeekBar unitAnimateSeeker;

  private UnitAnimationsBinding(@NonNull ScrollView rootView,
      @NonNull ToggleButton automaticAnimation, @NonNull TextView automaticAnimationLabel,
      @NonNull LinearLayout automaticAnimationLay, @NonNull CheckBox automaticAnimationLoop,
      @NonNull Button automaticAnimationRange, @NonNull Button ok,
      @NonNull SeekBar unitAnimateSeeker) {
    this.rootView = rootView;
    this.automaticAnimation = automaticAnimation;
    this.automaticAnimationLabel = automaticAnimationLabel;
    this.automaticAnimationLay = automaticAnimationLay;
    this.automaticAnimationLoop = automaticAnimationLoop;
    this.automaticAnimationRange = automaticAnimationRange;
    this.ok = ok;
    this.unitAnimateSeeker = unitAnimateSeeker;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitAnimationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes get no parameters from a container until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitAnimationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unit_animations, parent, false);
    // attachToParent true with a null parent makes this call throw, so a parent is required in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitAnimationsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below, and the first one that returns null ends the block with id
    // still set to that view's ID. For example, a layout that lacks only R.id.ok passes the first
    // five checks, reports ok and never reaches the seek bar check.
    missingId: {
      id = R.id.automatic_animation;
      ToggleButton automaticAnimation = ViewBindings.findChildViewById(rootView, id);
      if (automaticAnimation == null) {
        break missingId;
      }

      id = R.id.automatic_animation_label;
      TextView automaticAnimationLabel = ViewBindings.findChildViewById(rootView, id);
      if (automaticAnimationLabel == null) {
        break missingId;
      }

      id = R.id.automatic_animation_lay;
      LinearLayout automaticAnimationLay = ViewBindings.findChildViewById(rootView, id);
      if (automaticAnimationLay == null) {
        break missingId;
      }

      id = R.id.automatic_animation_loop;
      CheckBox automaticAnimationLoop = ViewBindings.findChildViewById(rootView, id);
      if (automaticAnimationLoop == null) {
        break missingId;
      }

      id = R.id.automatic_animation_range;
      Button automaticAnimationRange = ViewBindings.findChildViewById(rootView, id);
      if (automaticAnimationRange == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.unit_animate_seeker;
      SeekBar unitAnimateSeeker = ViewBindings.findChildViewById(rootView, id);
      if (unitAnimateSeeker == null) {
        break missingId;
      }

      return new UnitAnimationsBinding((ScrollView) rootView, automaticAnimation,
          automaticAnimationLabel, automaticAnimationLay, automaticAnimationLoop,
          automaticAnimationRange, ok, unitAnimateSeeker);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message; the
    // failure is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
