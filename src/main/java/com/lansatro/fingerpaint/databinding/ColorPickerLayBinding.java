/*
 * Wraps the color picker layout so callers reach its views through typed fields instead of
 * repeated lookups. Either inflate overload inflates the layout and hands its root to bind, and a
 * root inflated elsewhere can go straight to bind. bind finds each required child by id in a fixed
 * order and builds the unchanging holder only when all nine are found; otherwise it throws, naming
 * the first id that was absent. The LinearLayout root is also exposed as LinearLayout2.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.holocolorpicker.ColorPicker;
import ru.prinoto.stickman.editor2.holocolorpicker.SVBar;
import ru.prinoto.stickman.editor2.holocolorpicker.SaturationBar;
import ru.prinoto.stickman.editor2.holocolorpicker.ValueBar;

public final class ColorPickerLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout2;

  @NonNull
  public final ImageView black;

  @NonNull
  public final EditText colorPickerHex;

  @NonNull
  public final Button colorPickerHexOk;

  @NonNull
  public final ImageView gray;

  @NonNull
  public final ColorPicker picker;

  @NonNull
  public final SaturationBar satbar;

  @NonNull
  public final SVBar svbar;

  @NonNull
  public final ValueBar valbar;

  @NonNull
  public final ImageView white;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so all fields are set
   * and never change afterwards.
   */
  private ColorPickerLayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout2, @NonNull ImageView black,
      @NonNull EditText colorPickerHex, @NonNull Button colorPickerHexOk,
      @NonNull ImageView gray, @NonNull ColorPicker picker, @NonNull SaturationBar satbar,
      @NonNull SVBar svbar, @NonNull ValueBar valbar, @NonNull ImageView white) {
    this.rootView = rootView;
    this.LinearLayout2 = LinearLayout2;
    this.black = black;
    this.colorPickerHex = colorPickerHex;
    this.colorPickerHexOk = colorPickerHexOk;
    this.gray = gray;
    this.picker = picker;
    this.satbar = satbar;
    this.svbar = svbar;
    this.valbar = valbar;
    this.white = white;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerLayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the parent supply layout params
    // without adding the view, so bind always receives the layout's own root. If attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.color_picker_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerLayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id just tried,
    // so the error names the first missing view in this order; if black and the hex field exist
    // but color_picker_hex_ok does not, the message names color_picker_hex_ok.
    missingId: {
      // The cast happens before any child lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than a missing-id error.
      LinearLayout LinearLayout2 = (LinearLayout) rootView;

      id = R.id.black;
      ImageView black = ViewBindings.findChildViewById(rootView, id);
      if (black == null) {
        break missingId;
      }

      id = R.id.color_picker_hex;
      EditText colorPickerHex = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerHex == null) {
        break missingId;
      }

      id = R.id.color_picker_hex_ok;
      Button colorPickerHexOk = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerHexOk == null) {
        break missingId;
      }

      id = R.id.gray;
      ImageView gray = ViewBindings.findChildViewById(rootView, id);
      if (gray == null) {
        break missingId;
      }

      id = R.id.picker;
      ColorPicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = R.id.satbar;
      SaturationBar satbar = ViewBindings.findChildViewById(rootView, id);
      if (satbar == null) {
        break missingId;
      }

      id = R.id.svbar;
      SVBar svbar = ViewBindings.findChildViewById(rootView, id);
      if (svbar == null) {
        break missingId;
      }

      id = R.id.valbar;
      ValueBar valbar = ViewBindings.findChildViewById(rootView, id);
      if (valbar == null) {
        break missingId;
      }

      id = R.id.white;
      ImageView white = ViewBindings.findChildViewById(rootView, id);
      if (white == null) {
        break missingId;
      }

      return new ColorPickerLayBinding((LinearLayout) rootView, LinearLayout2, black, colorPickerHex,
          colorPickerHexOk, gray, picker, satbar, svbar, valbar, white);
    }
    // Reached only by a break; the missing id is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
