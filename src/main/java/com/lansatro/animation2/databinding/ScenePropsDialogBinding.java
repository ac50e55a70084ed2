/*
 * Holds typed references to the views of the scene properties dialog layout: two seek bars, a
 * checkbox, a spinner, an image button and a TextView, under a LinearLayout root. Callers either
 * inflate the layout through one of the inflate methods or hand an existing root to bind, and both
 * paths end in bind. bind resolves every child by id and throws if one is absent. Once built, an
 * instance only hands back the views it was given and keeps no other state.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class ScenePropsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar scenePropsInterframes;

  @NonNull
  public final SeekBar scenePropsNoInterpolation;

  @NonNull
  public final CheckBox scenePropsNoInterpolationCheckbox;

  @NonNull
  public final Spinner scenePropsSize;

  @NonNull
  public final ImageButton scenePropsSizePlus;

  @NonNull
  public final TextView scenePropsSpeedLabel;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private ScenePropsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar scenePropsInterframes, @NonNull SeekBar scenePropsNoInterpolation,
      @NonNull CheckBox scenePropsNoInterpolationCheckbox, @NonNull Spinner scenePropsSize,
      @NonNull ImageButton scenePropsSizePlus, @NonNull TextView scenePropsSpeedLabel) {
    this.rootView = rootView;
    this.scenePropsInterframes = scenePropsInterframes;
    this.scenePropsNoInterpolation = scenePropsNoInterpolation;
    this.scenePropsNoInterpolationCheckbox = scenePropsNoInterpolationCheckbox;
    this.scenePropsSize = scenePropsSize;
    this.scenePropsSizePlus = scenePropsSizePlus;
    this.scenePropsSpeedLabel = scenePropsSpeedLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScenePropsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScenePropsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attachment is handled by hand below, so when attachToParent is true the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.scene_props_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScenePropsDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the id of the
    // first view not found.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. For example, if
      // scene_props_size is absent, the checks for scene_props_size_plus and
      // scene_props_speed_label never run and the message names scene_props_size.
      id = R.id.scene_props_interframes;
      SeekBar scenePropsInterframes = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsInterframes == null) {
        break missingId;
      }

      id = R.id.scene_props_no_interpolation;
      SeekBar scenePropsNoInterpolation = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsNoInterpolation == null) {
        break missingId;
      }

      id = R.id.scene_props_no_interpolation_checkbox;
      CheckBox scenePropsNoInterpolationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsNoInterpolationCheckbox == null) {
        break missingId;
      }

      id = R.id.scene_props_size;
      Spinner scenePropsSize = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsSize == null) {
        break missingId;
      }

      id = R.id.scene_props_size_plus;
      ImageButton scenePropsSizePlus = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsSizePlus == null) {
        break missingId;
      }

      id = R.id.scene_props_speed_label;
      TextView scenePropsSpeedLabel = ViewBindings.findChildViewById(rootView, id);
      if (scenePropsSpeedLabel == null) {
        break missingId;
      }

      // Even when every child is found, this cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new ScenePropsDialogBinding((LinearLayout) rootView, scenePropsInterframes,
          scenePropsNoInterpolation, scenePropsNoInterpolationCheckbox, scenePropsSize,
          scenePropsSizePlus, scenePropsSpeedLabel);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception text
    // names the view rather than giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
