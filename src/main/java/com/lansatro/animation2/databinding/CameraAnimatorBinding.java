/*
 * Binds the camera_animator layout, a RelativeLayout root with a PictureMoverView, a
 * DualNavigation, a StickmanView and a nested ControlsCamBinding. inflate creates the layout and
 * passes its root to bind, which resolves the four ids in order. The camera_controls view is
 * handed to ControlsCamBinding.bind, so this binding owns a second binding for that subtree. A
 * missing view ends the lookup with a NullPointerException naming its id.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.background.PictureMoverView;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.DualNavigation;

public final class CameraAnimatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PictureMoverView camera;

  /**
   * A binding, not a view: bind builds it from the view with id camera_controls.
   */
  @NonNull
  public final ControlsCamBinding cameraControls;

  @NonNull
  public final DualNavigation dualNav;

  @NonNull
  public final StickmanView sceneView;

  private CameraAnimatorBinding(@NonNull RelativeLayout rootView, @NonNull PictureMoverView camera,
      @NonNull ControlsCamBinding cameraControls, @NonNull DualNavigation dualNav,
      @NonNull StickmanView sceneView) {
    this.rootView = rootView;
    this.camera = camera;
    this.cameraControls = cameraControls;
    this.dualNav = dualNav;
    this.sceneView = sceneView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraAnimatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraAnimatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is attached by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.camera_animator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraAnimatorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.camera;
      PictureMoverView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.camera_controls;
      // Found as a plain View so ControlsCamBinding.bind can take it; if camera_controls is
      // absent, the break reports it before that call runs.
      View cameraControls = ViewBindings.findChildViewById(rootView, id);
      if (cameraControls == null) {
        break missingId;
      }
      ControlsCamBinding cameraControlsBinding = ControlsCamBinding.bind(cameraControls);

      id = R.id.dual_nav;
      DualNavigation dualNav = ViewBindings.findChildViewById(rootView, id);
      if (dualNav == null) {
        break missingId;
      }

      id = R.id.scene_view;
      StickmanView sceneView = ViewBindings.findChildViewById(rootView, id);
      if (sceneView == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens after all four lookups, so a wrong root type gives
      // ClassCastException rather than the missing-view message.
      return new CameraAnimatorBinding((RelativeLayout) rootView, camera, cameraControlsBinding,
          dualNav, sceneView);
    }
    // getResourceName maps the id left by the break to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
