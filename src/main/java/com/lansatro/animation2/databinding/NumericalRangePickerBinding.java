/*
 * Binds the numerical_range_picker layout: a LinearLayout root holding two NumberPickers, a
 * caption TextView and two Buttons. inflate passes the inflated root to bind. bind resolves the
 * ids in the order cancel, numberPicker1, numberPicker2, ok, range_caption, and throws a
 * NullPointerException naming the first one that is absent. A returned binding therefore has all
 * five fields set.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class NumericalRangePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final NumberPicker numberPicker1;

  @NonNull
  public final NumberPicker numberPicker2;

  @NonNull
  public final Button ok;

  @NonNull
  public final TextView rangeCaption;

  /**
   * numberPicker1 and numberPicker2 share a type, as do cancel and ok, so swapping either pair in
   * bind's call would compile but bind the wrong views.
   */
  private NumericalRangePickerBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull NumberPicker numberPicker1, @NonNull NumberPicker numberPicker2, @NonNull Button ok,
      @NonNull TextView rangeCaption) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.numberPicker1 = numberPicker1;
    this.numberPicker2 = numberPicker2;
    this.ok = ok;
    this.rangeCaption = rangeCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumericalRangePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumericalRangePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only provides layout params here, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.numerical_range_picker, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumericalRangePickerBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // For example, with ok and range_caption both missing, the message names ok, because lookups
    // stop at the first null.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.numberPicker1;
      NumberPicker numberPicker1 = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker1 == null) {
        break missingId;
      }

      id = R.id.numberPicker2;
      NumberPicker numberPicker2 = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker2 == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.range_caption;
      TextView rangeCaption = ViewBindings.findChildViewById(rootView, id);
      if (rangeCaption == null) {
        break missingId;
      }

      return new NumericalRangePickerBinding((LinearLayout) rootView, cancel, numberPicker1,
          numberPicker2, ok, rangeCaption);
    }
    // id still holds the failing id, because each step assigns it just before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
