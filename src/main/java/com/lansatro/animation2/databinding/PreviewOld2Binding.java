/*
 * Inflates or wraps the preview_old2 layout and holds typed references to its RelativeLayout root
 * and seven views under it: two FrameLayouts, three Buttons, a LinearLayout and a StickmanView.
 * Both inflate overloads build the view tree and end in bind. bind looks up each child by id under
 * the given root, stops at the first one not found, and throws with that id's resource name. The
 * root itself is stored twice, as rootView and as fullRel, so callers can reach it through either.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;

public final class PreviewOld2Binding implements ViewBinding {
  /**
   * Root view of the inflated layout, returned by getRoot; it is the same object as fullRel.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adCont;

  @NonNull
  public final RelativeLayout fullRel;

  @NonNull
  public final Button previewNextAction;

  @NonNull
  public final Button previewRemoveAd;

  @NonNull
  public final FrameLayout previewShareCont;

  @NonNull
  public final StickmanView scenePreview;

  @NonNull
  public final LinearLayout tapNAd;

  @NonNull
  public final Button tapReplay;

  private PreviewOld2Binding(@NonNull RelativeLayout rootView, @NonNull FrameLayout adCont,
      @NonNull RelativeLayout fullRel, @NonNull Button previewNextAction,
      @NonNull Button previewRemoveAd, @NonNull FrameLayout previewShareCont,
      @NonNull StickmanView scenePreview, @NonNull LinearLayout tapNAd, @NonNull Button tapReplay) {
    this.rootView = rootView;
    this.adCont = adCont;
    this.fullRel = fullRel;
    this.previewNextAction = previewNextAction;
    this.previewRemoveAd = previewRemoveAd;
    this.previewShareCont = previewShareCont;
    this.scenePreview = scenePreview;
    this.tapNAd = tapNAd;
    this.tapReplay = tapReplay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewOld2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewOld2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent to build layout params, and attaching is done
    // separately below. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.preview_old2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewOld2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // Lookups run in field order. For example, if ad_cont is present but preview_next_action is
    // missing, the break leaves id on preview_next_action and the exception names it.
    missingId: {
      id = R.id.ad_cont;
      FrameLayout adCont = ViewBindings.findChildViewById(rootView, id);
      if (adCont == null) {
        break missingId;
      }

      // fullRel is the root itself, not a child lookup. This cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      RelativeLayout fullRel = (RelativeLayout) rootView;

      id = R.id.preview_next_action;
      Button previewNextAction = ViewBindings.findChildViewById(rootView, id);
      if (previewNextAction == null) {
        break missingId;
      }

      id = R.id.preview_remove_ad;
      Button previewRemoveAd = ViewBindings.findChildViewById(rootView, id);
      if (previewRemoveAd == null) {
        break missingId;
      }

      id = R.id.preview_share_cont;
      FrameLayout previewShareCont = ViewBindings.findChildViewById(rootView, id);
      if (previewShareCont == null) {
        break missingId;
      }

      id = R.id.scene_preview;
      StickmanView scenePreview = ViewBindings.findChildViewById(rootView, id);
      if (scenePreview == null) {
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

      return new PreviewOld2Binding((RelativeLayout) rootView, adCont, fullRel, previewNextAction,
          previewRemoveAd, previewShareCont, scenePreview, tapNAd, tapReplay);
    }
    // Reached only through a break, it turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
