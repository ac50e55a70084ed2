/*
 * Binds the side_color_tool layout, a FrameLayout root with an ImageButton and two SeekBars. bind
 * does not look up brushPanel; it uses the root itself for that field. It then resolves the three
 * children and throws on the first one missing. Instances come only from bind, so every field is
 * non-null.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class SideColorToolBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final FrameLayout brushPanel;

  @NonNull
  public final ImageButton lid2;

  @NonNull
  public final SeekBar seekOpacity;

  @NonNull
  public final SeekBar seekStrokeWidth;

  private SideColorToolBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout brushPanel,
      @NonNull ImageButton lid2, @NonNull SeekBar seekOpacity, @NonNull SeekBar seekStrokeWidth) {
    this.rootView = rootView;
    this.brushPanel = brushPanel;
    this.lid2 = lid2;
    this.seekOpacity = seekOpacity;
    this.seekStrokeWidth = seekStrokeWidth;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideColorToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the view is added here with
   * addView. Passing parent to inflate still supplies its layout params.
   */
  @NonNull
  public static SideColorToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.side_color_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideColorToolBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout fails at once with
      // ClassCastException rather than with a missing-view error.
      FrameLayout brushPanel = (FrameLayout) rootView;

      id = R.id.lid2;
      ImageButton lid2 = ViewBindings.findChildViewById(rootView, id);
      if (lid2 == null) {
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

      return new SideColorToolBinding((FrameLayout) rootView, brushPanel, lid2, seekOpacity,
          seekStrokeWidth);
    }
    // For example, a layout lacking seek_opacity leaves id at R.id.seek_opacity, and the message
    // names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
