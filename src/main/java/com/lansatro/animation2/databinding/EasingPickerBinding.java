/*
 * Gives typed access to the easing_picker layout: a caption TextView, two CheckBoxes, an
 * ImageButton and a SeekBar under a LinearLayout root. The inflate overloads inflate this layout
 * and hand the root to bind. bind finds each of the five children by id and stores them in final
 * public fields. Reading these widgets or listening to them is left to the caller; the binding
 * only holds the references and returns the root through getRoot. Any missing child makes bind
 * throw rather than return a partial binding.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class EasingPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView easingCaption;

  @NonNull
  public final CheckBox easingCheckIn;

  @NonNull
  public final CheckBox easingCheckOut;

  @NonNull
  public final ImageButton easingOk;

  @NonNull
  public final SeekBar easingPower;

  private EasingPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView easingCaption,
      @NonNull CheckBox easingCheckIn, @NonNull CheckBox easingCheckOut,
      @NonNull ImageButton easingOk, @NonNull SeekBar easingPower) {
    this.rootView = rootView;
    this.easingCaption = easingCaption;
    this.easingCheckIn = easingCheckIn;
    this.easingCheckOut = easingCheckOut;
    this.easingOk = easingOk;
    this.easingPower = easingPower;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasingPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasingPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.easing_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasingPickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run easing_caption, easing_check_in, easing_check_out, easing_ok, easing_power; once
    // one is missing, the views after it are not looked up.
    missingId: {
      id = R.id.easing_caption;
      TextView easingCaption = ViewBindings.findChildViewById(rootView, id);
      if (easingCaption == null) {
        break missingId;
      }

      id = R.id.easing_check_in;
      CheckBox easingCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (easingCheckIn == null) {
        break missingId;
      }

      id = R.id.easing_check_out;
      CheckBox easingCheckOut = ViewBindings.findChildViewById(rootView, id);
      if (easingCheckOut == null) {
        break missingId;
      }

      id = R.id.easing_ok;
      ImageButton easingOk = ViewBindings.findChildViewById(rootView, id);
      if (easingOk == null) {
        break missingId;
      }

      id = R.id.easing_power;
      // The SeekBar is fetched last, so if both it and easing_ok are absent the message names
      // easing_ok.
      SeekBar easingPower = ViewBindings.findChildViewById(rootView, id);
      if (easingPower == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; the two CheckBoxes share a type, so swapping
      // easingCheckIn and easingCheckOut here would still compile and bind the wrong boxes.
      return new EasingPickerBinding((LinearLayout) rootView, easingCaption, easingCheckIn,
          easingCheckOut, easingOk, easingPower);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
