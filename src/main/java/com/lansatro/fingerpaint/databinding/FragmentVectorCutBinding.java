/*
 * Binds the vector-cut fragment layout, giving typed access to a VectorCropBackground and a
 * DrawingSurface inside a FrameLayout root. inflate builds R.layout.fragment_vector_cut and passes
 * it to bind. bind looks up picture_moving first and surface second. The first one missing aborts
 * with a NullPointerException naming its id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.widget2.VectorCropBackground;

public final class FragmentVectorCutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under picture_moving, and must be a VectorCropBackground for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final VectorCropBackground pictureMoving;

  /**
   * Found under surface, and must be a DrawingSurface.
   */
  @NonNull
  public final DrawingSurface surface;

  private FragmentVectorCutBinding(@NonNull FrameLayout rootView,
      @NonNull VectorCropBackground pictureMoving, @NonNull DrawingSurface surface) {
    this.rootView = rootView;
    this.pictureMoving = pictureMoving;
    this.surface = surface;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVectorCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVectorCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout params only, and attaching is left to the explicit addView
    // below.
    View root = inflater.inflate(R.layout.fragment_vector_cut, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVectorCutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.picture_moving;
      VectorCropBackground pictureMoving = ViewBindings.findChildViewById(rootView, id);
      if (pictureMoving == null) {
        break missingId;
      }

      // Checked only after picture_moving was found. If both views are missing, the error names
      // picture_moving.
      id = R.id.surface;
      DrawingSurface surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast requires a FrameLayout root.
      return new FragmentVectorCutBinding((FrameLayout) rootView, pictureMoving, surface);
    }
    // id is the last one assigned before the break, so it names the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
