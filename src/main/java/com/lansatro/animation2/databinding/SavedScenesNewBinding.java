/*
 * Inflates or wraps the saved_scenes_new layout, a RelativeLayout root with an ImageView and two
 * TextViews beneath it, and keeps typed references to all of them. bind takes the root itself as
 * LinearLayout01, then finds the three children by id. It throws NullPointerException with the
 * resource name of the first one missing. Both inflate overloads build the tree and call bind.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class SavedScenesNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A RelativeLayout, and the same object as rootView.
   */
  @NonNull
  public final RelativeLayout LinearLayout01;

  @NonNull
  public final ImageView saveThumb;

  @NonNull
  public final TextView savedLabel;

  @NonNull
  public final TextView savedSceneAutosaved;

  private SavedScenesNewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout LinearLayout01, @NonNull ImageView saveThumb,
      @NonNull TextView savedLabel, @NonNull TextView savedSceneAutosaved) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.saveThumb = saveThumb;
    this.savedLabel = savedLabel;
    this.savedSceneAutosaved = savedSceneAutosaved;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedScenesNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedScenesNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; parent, if given, shapes the layout params and must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.saved_scenes_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedScenesNewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout throws ClassCastException
      // before any child lookup.
      RelativeLayout LinearLayout01 = (RelativeLayout) rootView;

      // Lookups run save_thumb, saved_label, saved_scene_autosaved. For example, when the
      // thumbnail exists but the label does not, the message names saved_label.
      id = R.id.save_thumb;
      ImageView saveThumb = ViewBindings.findChildViewById(rootView, id);
      if (saveThumb == null) {
        break missingId;
      }

      id = R.id.saved_label;
      TextView savedLabel = ViewBindings.findChildViewById(rootView, id);
      if (savedLabel == null) {
        break missingId;
      }

      id = R.id.saved_scene_autosaved;
      TextView savedSceneAutosaved = ViewBindings.findChildViewById(rootView, id);
      if (savedSceneAutosaved == null) {
        break missingId;
      }

      return new SavedScenesNewBinding((RelativeLayout) rootView, LinearLayout01, saveThumb,
          savedLabel, savedSceneAutosaved);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
