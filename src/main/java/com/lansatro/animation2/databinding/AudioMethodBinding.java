/*
 * Binds R.layout.audio_method, a FrameLayout root that holds three Buttons, a ListView, a
 * ProgressBar and a LinearLayout. inflate creates the view tree and always returns it through
 * bind. bind resolves the six children in a fixed order and stops at the first absent one with a
 * NullPointerException naming it. A successful bind gives a binding whose public fields are all
 * non-null, and getRoot returns the FrameLayout.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class AudioMethodBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button audioMethodDelete;

  @NonNull
  public final Button audioMethodGen;

  @NonNull
  public final ListView audioMethodList;

  @NonNull
  public final Button audioMethodMusic;

  @NonNull
  public final ProgressBar audioMethodProgress;

  @NonNull
  public final LinearLayout audioMethodSelector;

  /**
   * Reached only from bind after every lookup has succeeded, so no argument here is ever null.
   */
  private AudioMethodBinding(@NonNull FrameLayout rootView, @NonNull Button audioMethodDelete,
      @NonNull Button audioMethodGen, @NonNull ListView audioMethodList,
      @NonNull Button audioMethodMusic, @NonNull ProgressBar audioMethodProgress,
      @NonNull LinearLayout audioMethodSelector) {
    this.rootView = rootView;
    this.audioMethodDelete = audioMethodDelete;
    this.audioMethodGen = audioMethodGen;
    this.audioMethodList = audioMethodList;
    this.audioMethodMusic = audioMethodMusic;
    this.audioMethodProgress = audioMethodProgress;
    this.audioMethodSelector = audioMethodSelector;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the FrameLayout's own layout_* attributes are not applied, and the
    // caller must set layout params before adding it anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false third argument makes inflate return the FrameLayout itself instead of the parent,
    // and bind below depends on that to cast it.
    View root = inflater.inflate(R.layout.audio_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioMethodBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Breaking out of the labelled block skips the constructor, and control falls through to the
    // error path with id still set to the failed lookup.
    missingId: {
      id = R.id.audio_method_delete;
      Button audioMethodDelete = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodDelete == null) {
        break missingId;
      }

      id = R.id.audio_method_gen;
      Button audioMethodGen = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodGen == null) {
        break missingId;
      }

      id = R.id.audio_method_list;
      ListView audioMethodList = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodList == null) {
        break missingId;
      }

      id = R.id.audio_method_music;
      Button audioMethodMusic = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodMusic == null) {
        break missingId;
      }

      id = R.id.audio_method_progress;
      ProgressBar audioMethodProgress = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodProgress == null) {
        break missingId;
      }

      // The selector is looked up last, so it is reported only when the five earlier views were
      // all found.
      id = R.id.audio_method_selector;
      LinearLayout audioMethodSelector = ViewBindings.findChildViewById(rootView, id);
      if (audioMethodSelector == null) {
        break missingId;
      }

      // The cast needs the layout root to be a FrameLayout, and any other root type throws
      // ClassCastException here after all six children are found.
      return new AudioMethodBinding((FrameLayout) rootView, audioMethodDelete, audioMethodGen,
          audioMethodList, audioMethodMusic, audioMethodProgress, audioMethodSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
