/*
 * Binds the varspeed_fragment layout to final fields. Its FrameLayout root contains two nested
 * frames, a VerticalSeekBar, a StickmanView, a LinearLayout and a button. fullRel is not looked
 * up: it is the root itself, so getRoot and fullRel return the same object. Both inflate overloads
 * hand the new tree to bind, which finds the six other children in a fixed order and throws naming
 * the first ID it cannot find.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class VarspeedFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, set from the root cast in bind and not from an ID lookup.
   */
  @NonNull
  public final FrameLayout fullRel;

  @NonNull
  public final FrameLayout previewExtLayout;

  @NonNull
  public final FrameLayout previewOverlay;

  @NonNull
  public final VerticalSeekBar previewTimeline;

  @NonNull
  public final StickmanView simplePreviewPreview;

  @NonNull
  public final LinearLayout tapNAd;

  @NonNull
  public final Button tapReplay;

  private VarspeedFragmentBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fullRel,
      @NonNull FrameLayout previewExtLayout, @NonNull FrameLayout previewOverlay,
      @NonNull VerticalSeekBar previewTimeline, @NonNull StickmanView simplePreviewPreview,
      @NonNull LinearLayout tapNAd, @NonNull Button tapReplay) {
    this.rootView = rootView;
    this.fullRel = fullRel;
    this.previewExtLayout = previewExtLayout;
    this.previewOverlay = previewOverlay;
    this.previewTimeline = previewTimeline;
    this.simplePreviewPreview = simplePreviewPreview;
    this.tapNAd = tapNAd;
    this.tapReplay = tapReplay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VarspeedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VarspeedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.varspeed_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VarspeedFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken as fullRel without a lookup, because findChildViewById searches below
      // the root and would not return the root itself. This cast throws ClassCastException before
      // any lookup if the root is not a FrameLayout.
      FrameLayout fullRel = (FrameLayout) rootView;

      // Of the six IDs checked from here on, the first one that is missing is the one reported.
      id = R.id.preview_ext_layout;
      FrameLayout previewExtLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewExtLayout == null) {
        break missingId;
      }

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

      id = R.id.simple_preview_preview;
      StickmanView simplePreviewPreview = ViewBindings.findChildViewById(rootView, id);
      if (simplePreviewPreview == null) {
        break missingId;
      }

      id = R.id.tap_n_ad;
      LinearLayout tapNAd = ViewBindings.findChildViewById(rootView, id);
      if (tapNAd == null) {
        break missingId;
      }

      id = R.id.tap_replay;
      Button tapReplay = ViewBindings.findChildViewById(rootView, id);
      if (tapReplay == null) {
        break missingId;
      }

      // rootView and fullRel are the same FrameLayout; this second cast already succeeded once for
      // fullRel above.
      return new VarspeedFragmentBinding((FrameLayout) rootView, fullRel, previewExtLayout,
          previewOverlay, previewTimeline, simplePreviewPreview, tapNAd, tapReplay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
