/*
 * Binds the brush panel layout. inflate builds R.layout.fingerpaint_brush_panel and passes the
 * tree to bind. bind finds five children by id and uses the root itself as
 * drawingSettingsContainer. A missing child stops the lookups and raises a NullPointerException
 * naming its id. On success, every field stays fixed for the life of the holder.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class FingerpaintBrushPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout brushPanel;

  @NonNull
  public final FrameLayout colorFrag;

  /**
   * Same object as rootView, because bind assigns the root to this field instead of searching for
   * it.
   */
  @NonNull
  public final RelativeLayout drawingSettingsContainer;

  @NonNull
  public final LinearLayout paletteCont;

  @NonNull
  public final SeekBar seekBrushOpacity;

  @NonNull
  public final SeekBar seekBrushWidth;

  /**
   * Private. Only bind calls it, after every lookup has returned a non-null view.
   */
  private FingerpaintBrushPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout brushPanel, @NonNull FrameLayout colorFrag,
      @NonNull RelativeLayout drawingSettingsContainer, @NonNull LinearLayout paletteCont,
      @NonNull SeekBar seekBrushOpacity, @NonNull SeekBar seekBrushWidth) {
    this.rootView = rootView;
    this.brushPanel = brushPanel;
    this.colorFrag = colorFrag;
    this.drawingSettingsContainer = drawingSettingsContainer;
    this.paletteCont = paletteCont;
    this.seekBrushOpacity = seekBrushOpacity;
    this.seekBrushWidth = seekBrushWidth;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerpaintBrushPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerpaintBrushPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent supplies layout params, and the single addView below
    // decides whether the view is attached.
    View root = inflater.inflate(R.layout.fingerpaint_brush_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerpaintBrushPanelBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order. The first one that returns null leaves id pointing at that
      // view for the error message.
      id = R.id.brush_panel;
      LinearLayout brushPanel = ViewBindings.findChildViewById(rootView, id);
      if (brushPanel == null) {
        break missingId;
      }

      id = R.id.color_frag;
      FrameLayout colorFrag = ViewBindings.findChildViewById(rootView, id);
      if (colorFrag == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is taken directly here. id is
      // not updated, and this step can fail only with a ClassCastException when the root is not a
      // RelativeLayout.
      RelativeLayout drawingSettingsContainer = (RelativeLayout) rootView;

      id = R.id.palette_cont;
      LinearLayout paletteCont = ViewBindings.findChildViewById(rootView, id);
      if (paletteCont == null) {
        break missingId;
      }

      id = R.id.seek_brush_opacity;
      SeekBar seekBrushOpacity = ViewBindings.findChildViewById(rootView, id);
      if (seekBrushOpacity == null) {
        break missingId;
      }

      id = R.id.seek_brush_width;
      SeekBar seekBrushWidth = ViewBindings.findChildViewById(rootView, id);
      if (seekBrushWidth == null) {
        break missingId;
      }

      // Only reached after all five lookups succeed.
      return new FingerpaintBrushPanelBinding((RelativeLayout) rootView, brushPanel, colorFrag,
          drawingSettingsContainer, paletteCont, seekBrushOpacity, seekBrushWidth);
    }
    // Names the failed lookup, for example the full resource name of seek_brush_width if that was
    // the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
