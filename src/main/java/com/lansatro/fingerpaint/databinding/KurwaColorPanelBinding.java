/*
 * Binds kurwa_color_panel, a ConstraintLayout root holding two SeekBars. inflate builds the tree
 * and delegates to bind. bind exposes the root a second time as brushPanel and requires both seek
 * bars by id before returning.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class KurwaColorPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, taken by a cast in bind rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout brushPanel;

  @NonNull
  public final SeekBar seekOpacity;

  @NonNull
  public final SeekBar seekStrokeWidth;

  private KurwaColorPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout brushPanel, @NonNull SeekBar seekOpacity,
      @NonNull SeekBar seekStrokeWidth) {
    this.rootView = rootView;
    this.brushPanel = brushPanel;
    this.seekOpacity = seekOpacity;
    this.seekStrokeWidth = seekStrokeWidth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KurwaColorPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KurwaColorPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done only by the addView below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.kurwa_color_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KurwaColorPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException before a
      // missing seek bar is noticed.
      ConstraintLayout brushPanel = (ConstraintLayout) rootView;

      // IncludeColorPanelBinding uses the same R.id constants. Each binding searches only under
      // the root it is given, so the seek bars of the two panels are never mixed up.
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

      return new KurwaColorPanelBinding((ConstraintLayout) rootView, brushPanel, seekOpacity,
          seekStrokeWidth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
