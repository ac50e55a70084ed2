/*
 * Binds the vector_cut_border_panel layout, whose RelativeLayout root holds a LinearLayout at
 * brush_panel, a close button, a FrameLayout at color_frag and a SeekBar at seek_border_width.
 * bind finds each child in that order. It treats the root itself as drawingSettingsContainer, so
 * that field and getRoot return the same object. An absent child ends the lookup with a
 * NullPointerException naming its id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class VectorCutBorderPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout brushPanel;

  @NonNull
  public final ImageButton closeBrushSett;

  @NonNull
  public final FrameLayout colorFrag;

  /**
   * Filled from the root view rather than by an id lookup, so it is set for any root that passes
   * the cast.
   */
  @NonNull
  public final RelativeLayout drawingSettingsContainer;

  @NonNull
  public final SeekBar seekBorderWidth;

  private VectorCutBorderPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout brushPanel, @NonNull ImageButton closeBrushSett,
      @NonNull FrameLayout colorFrag, @NonNull RelativeLayout drawingSettingsContainer,
      @NonNull SeekBar seekBorderWidth) {
    this.rootView = rootView;
    this.brushPanel = brushPanel;
    this.closeBrushSett = closeBrushSett;
    this.colorFrag = colorFrag;
    this.drawingSettingsContainer = drawingSettingsContainer;
    this.seekBorderWidth = seekBorderWidth;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VectorCutBorderPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VectorCutBorderPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the panel root; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.vector_cut_border_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast for drawingSettingsContainer comes after the first three lookups. A missing
   * brush_panel, close_brush_sett or color_frag is therefore reported before a root of the wrong
   * type, while seek_border_width is checked only after the cast has passed.
   */
  @NonNull
  public static VectorCutBorderPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.brush_panel;
      LinearLayout brushPanel = ViewBindings.findChildViewById(rootView, id);
      if (brushPanel == null) {
        break missingId;
      }

      id = R.id.close_brush_sett;
      ImageButton closeBrushSett = ViewBindings.findChildViewById(rootView, id);
      if (closeBrushSett == null) {
        break missingId;
      }

      id = R.id.color_frag;
      FrameLayout colorFrag = ViewBindings.findChildViewById(rootView, id);
      if (colorFrag == null) {
        break missingId;
      }

      RelativeLayout drawingSettingsContainer = (RelativeLayout) rootView;

      id = R.id.seek_border_width;
      SeekBar seekBorderWidth = ViewBindings.findChildViewById(rootView, id);
      if (seekBorderWidth == null) {
        break missingId;
      }

      return new VectorCutBorderPanelBinding((RelativeLayout) rootView, brushPanel, closeBrushSett,
          colorFrag, drawingSettingsContainer, seekBorderWidth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
