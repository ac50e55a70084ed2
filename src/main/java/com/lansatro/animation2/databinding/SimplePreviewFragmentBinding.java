/*
 * Binds the simple preview fragment layout, whose FrameLayout root holds an overlay frame, a
 * vertical seek bar, a frame number TextView and a StickmanView. The inflate methods only create
 * the view tree, attach it if asked, and delegate to bind. bind resolves the children by id in
 * order and throws, naming the first one missing. The fullRel field and the root are the same
 * object, so both names reach one view.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class SimplePreviewFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same instance as rootView; bind takes it from the root without a lookup.
   */
  @NonNull
  public final FrameLayout fullRel;

  @NonNull
  public final FrameLayout previewOverlay;

  @NonNull
  public final VerticalSeekBar previewTimeline;

  @NonNull
  public final TextView simplePreviewFrameNumber;

  @NonNull
  public final StickmanView simplePreviewPreview;

  private SimplePreviewFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fullRel, @NonNull FrameLayout previewOverlay,
      @NonNull VerticalSeekBar previewTimeline, @NonNull TextView simplePreviewFrameNumber,
      @NonNull StickmanView simplePreviewPreview) {
    this.rootView = rootView;
    this.fullRel = fullRel;
    this.previewOverlay = previewOverlay;
    this.previewTimeline = previewTimeline;
    this.simplePreviewFrameNumber = simplePreviewFrameNumber;
    this.simplePreviewPreview = simplePreviewPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimplePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimplePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only. When attachToParent is true the root is added
    // below, and the parent must be non-null.
    View root = inflater.inflate(R.layout.simple_preview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimplePreviewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fullRel comes from the root itself with no lookup, so it can never be the missing view.
      // The cast throws ClassCastException if the root is not a FrameLayout.
      FrameLayout fullRel = (FrameLayout) rootView;

      // Each assignment to id comes before its lookup, so a break leaves id naming the view that
      // was not found. A missing preview_timeline, for example, stops the method before the frame
      // number TextView and the StickmanView are checked.
      id = R.id.preview_overlay;
      FrameLayout previewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (previewOverlay == null) {
        break missingId;
      }

      id = R.id.preview_timeline;
      VerticalSeekBar previewTimeline = ViewBindings.findChildViewById(rootView, id);
      if (previewTimeline == null) {
        break missingId;
      }

      id = R.id.simple_preview_frame_number;
      TextView simplePreviewFrameNumber = ViewBindings.findChildViewById(rootView, id);
      if (simplePreviewFrameNumber == null) {
        break missingId;
      }

      id = R.id.simple_preview_preview;
      StickmanView simplePreviewPreview = ViewBindings.findChildViewById(rootView, id);
      if (simplePreviewPreview == null) {
        break missingId;
      }

      return new SimplePreviewFragmentBinding((FrameLayout) rootView, fullRel, previewOverlay,
          previewTimeline, simplePreviewFrameNumber, simplePreviewPreview);
    }
    // Converts the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
