/*
 * Gives typed access to the views of include_color_panel: a LinearLayout panel holding a
 * FrameLayout container, two buttons and two SeekBars. inflate produces the view tree and always
 * finishes through bind, so both entry points share the same checks. bind looks up each child by
 * id in a fixed order. It either returns a binding holding all of them or throws, naming the first
 * id it did not find.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class IncludeColorPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout brushPanel;

  @NonNull
  public final FrameLayout colorFrag;

  @NonNull
  public final Button colorWhatFill;

  @NonNull
  public final Button colorWhatStroke;

  @NonNull
  public final SeekBar seekOpacity;

  @NonNull
  public final SeekBar seekStrokeWidth;

  private IncludeColorPanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout brushPanel, @NonNull FrameLayout colorFrag,
      @NonNull Button colorWhatFill, @NonNull Button colorWhatStroke, @NonNull SeekBar seekOpacity,
      @NonNull SeekBar seekStrokeWidth) {
    this.rootView = rootView;
    this.brushPanel = brushPanel;
    this.colorFrag = colorFrag;
    this.colorWhatFill = colorWhatFill;
    this.colorWhatStroke = colorWhatStroke;
    this.seekOpacity = seekOpacity;
    this.seekStrokeWidth = seekStrokeWidth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeColorPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeColorPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call, so the root is added exactly once,
    // by the addView below, while the parent still supplies layout params. Passing true with a
    // null parent throws on addView.
    View root = inflater.inflate(R.layout.include_color_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeColorPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    missingId: {
      // Taken before any lookup, so this cast is what fails first if the root is not a
      // LinearLayout.
      LinearLayout brushPanel = (LinearLayout) rootView;

      id = R.id.color_frag;
      FrameLayout colorFrag = ViewBindings.findChildViewById(rootView, id);
      if (colorFrag == null) {
        break missingId;
      }

      id = R.id.color_what_fill;
      Button colorWhatFill = ViewBindings.findChildViewById(rootView, id);
      if (colorWhatFill == null) {
        break missingId;
      }

      id = R.id.color_what_stroke;
      Button colorWhatStroke = ViewBindings.findChildViewById(rootView, id);
      if (colorWhatStroke == null) {
        break missingId;
      }

      id = R.id.seek_opacity;
      SeekBar seekOpacity = ViewBindings.findChildViewById(rootView, id);
      if (seekOpacity == null) {
        break missingId;
      }

      id = R.id.seek_stroke_width;
      SeekBar seekStrokeWidth = ViewBindings.findChildViewById(rootView, id);
      if (seekStrokeWidth == null) {
        break missingId;
      }

      return new IncludeColorPanelBinding((LinearLayout) rootView, brushPanel, colorFrag,
          colorWhatFill, colorWhatStroke, seekOpacity, seekStrokeWidth);
    }
    // Example: if color_frag and both buttons are present but seek_opacity is absent, id still
    // holds R.id.seek_opacity when the break runs. The message then ends with that resource's full
    // name, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
