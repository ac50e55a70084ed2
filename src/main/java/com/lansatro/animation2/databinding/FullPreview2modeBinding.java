/*
 * Inflates the full_preview2mode layout and keeps typed references to its StickmanView scene
 * preview, timeline seek bar, replay and speed buttons, and several ad and overlay containers. The
 * inflate overloads pass the layout root to bind. bind looks up each id in a fixed order, uses the
 * root itself as fullRel, and builds the binding only if every lookup succeeds. Otherwise it
 * throws with the resource name of the first missing id.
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
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class FullPreview2modeBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, so bind requires a FrameLayout root; fullRel refers to this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout adCont;

  @NonNull
  public final FrameLayout adFragmentSubst;

  @NonNull
  public final LinearLayout admobFrame;

  /**
   * Assigned from the root in bind rather than found by id; despite the name, its type here is
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout fullRel;

  @NonNull
  public final FrameLayout previewOverlay;

  @NonNull
  public final Button previewRemoveAd;

  @NonNull
  public final VerticalSeekBar previewTimeline;

  @NonNull
  public final StickmanView scenePreview;

  @NonNull
  public final LinearLayout tapNAd;

  @NonNull
  public final Button tapReplay;

  @NonNull
  public final FrameLayout varSpeedCont;

  @NonNull
  public final FrameLayout varSpeedFrameCont;

  @NonNull
  public final Button varspeedApply;

  @NonNull
  public final Button varspeedReplay;

  /**
   * Only bind calls this, after every lookup has been checked for null.
   */
  private FullPreview2modeBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout adCont,
      @NonNull FrameLayout adFragmentSubst, @NonNull LinearLayout admobFrame,
      @NonNull FrameLayout fullRel, @NonNull FrameLayout previewOverlay,
      @NonNull Button previewRemoveAd, @NonNull VerticalSeekBar previewTimeline,
      @NonNull StickmanView scenePreview, @NonNull LinearLayout tapNAd, @NonNull Button tapReplay,
      @NonNull FrameLayout varSpeedCont, @NonNull FrameLayout varSpeedFrameCont,
      @NonNull Button varspeedApply, @NonNull Button varspeedReplay) {
    this.rootView = rootView;
    this.adCont = adCont;
    this.adFragmentSubst = adFragmentSubst;
    this.admobFrame = admobFrame;
    this.fullRel = fullRel;
    this.previewOverlay = previewOverlay;
    this.previewRemoveAd = previewRemoveAd;
    this.previewTimeline = previewTimeline;
    this.scenePreview = scenePreview;
    this.tapNAd = tapNAd;
    this.tapReplay = tapReplay;
    this.varSpeedCont = varSpeedCont;
    this.varSpeedFrameCont = varSpeedFrameCont;
    this.varspeedApply = varspeedApply;
    this.varspeedReplay = varspeedReplay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullPreview2modeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullPreview2modeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout root, not the parent, is returned and bound; attaching follows
    // only if requested.
    View root = inflater.inflate(R.layout.full_preview2mode, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullPreview2modeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A lookup that returns null breaks out with id still set to that view's id; the checks run in
    // field order, so the first missing one wins.
    missingId: {
      id = R.id.ad_cont;
      RelativeLayout adCont = ViewBindings.findChildViewById(rootView, id);
      if (adCont == null) {
        break missingId;
      }

      id = R.id.ad_fragment_subst;
      FrameLayout adFragmentSubst = ViewBindings.findChildViewById(rootView, id);
      if (adFragmentSubst == null) {
        break missingId;
      }

      id = R.id.admob_frame;
      LinearLayout admobFrame = ViewBindings.findChildViewById(rootView, id);
      if (admobFrame == null) {
        break missingId;
      }

      // The root carries this id, so it is cast directly instead of searched for; a
      // non-FrameLayout root throws ClassCastException here, before the later lookups.
      FrameLayout fullRel = (FrameLayout) rootView;

      id = R.id.preview_overlay;
      FrameLayout previewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (previewOverlay == null) {
        break missingId;
      }

      id = R.id.preview_remove_ad;
      Button previewRemoveAd = ViewBindings.findChildViewById(rootView, id);
      if (previewRemoveAd == null) {
        break missingId;
      }

      id = R.id.preview_timeline;
      VerticalSeekBar previewTimeline = ViewBindings.findChildViewById(rootView, id);
      if (previewTimeline == null) {
        break missingId;
      }

      id = R.id.scene_preview;
      // The assignment casts to StickmanView, so a view of another class under scene_preview
      // throws ClassCastException instead of counting as missing.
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

      id = R.id.var_speed_cont;
      FrameLayout varSpeedCont = ViewBindings.findChildViewById(rootView, id);
      if (varSpeedCont == null) {
        break missingId;
      }

      id = R.id.var_speed_frame_cont;
      FrameLayout varSpeedFrameCont = ViewBindings.findChildViewById(rootView, id);
      if (varSpeedFrameCont == null) {
        break missingId;
      }

      id = R.id.varspeed_apply;
      Button varspeedApply = ViewBindings.findChildViewById(rootView, id);
      if (varspeedApply == null) {
        break missingId;
      }

      id = R.id.varspeed_replay;
      Button varspeedReplay = ViewBindings.findChildViewById(rootView, id);
      if (varspeedReplay == null) {
        break missingId;
      }

      // Reached only when all lookups returned views; the root is cast again for the private
      // rootView field.
      return new FullPreview2modeBinding((FrameLayout) rootView, adCont, adFragmentSubst,
          admobFrame, fullRel, previewOverlay, previewRemoveAd, previewTimeline, scenePreview,
          tapNAd, tapReplay, varSpeedCont, varSpeedFrameCont, varspeedApply, varspeedReplay);
    }
    // Converts the saved id to its resource name, e.g. a name ending in id/tap_replay, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
