/*
 * Binds the vector cut screen, a RelativeLayout root with seven required children, among them a
 * drawing surface, a crop background and two pick buttons. Either inflate overload inflates the
 * layout and passes the root to bind, and bind can also take a root inflated elsewhere. bind looks
 * up the children one by one and builds the holder only when all are present, so every public
 * field is non-null for the holder's life. A missing child stops the lookups and raises an
 * exception naming that id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.widget2.DemoBezier;
import ru.prinoto.stickman.editor2.widget2.VectorCropBackground;

public final class CutItemVectorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton apply;

  @NonNull
  public final LinearLayout cutMethods;

  @NonNull
  public final DemoBezier demoBezier;

  @NonNull
  public final Button pickAlbums;

  @NonNull
  public final Button pickCamera;

  @NonNull
  public final VectorCropBackground pictureMoving;

  @NonNull
  public final DrawingSurface surface;

  /**
   * Private so that instances come only from bind, which guarantees that every argument is a view
   * it found.
   */
  private CutItemVectorBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton apply,
      @NonNull LinearLayout cutMethods, @NonNull DemoBezier demoBezier,
      @NonNull Button pickAlbums, @NonNull Button pickCamera,
      @NonNull VectorCropBackground pictureMoving, @NonNull DrawingSurface surface) {
    this.rootView = rootView;
    this.apply = apply;
    this.cutMethods = cutMethods;
    this.demoBezier = demoBezier;
    this.pickAlbums = pickAlbums;
    this.pickCamera = pickCamera;
    this.pictureMoving = pictureMoving;
    this.surface = surface;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutItemVectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutItemVectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so this method controls attachment; parent still provides layout
    // params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.cut_item_vector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutItemVectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in this order and stop at the first null: if apply and cut_methods exist but
    // demo_bezier does not, the remaining four are never searched and the message names
    // demo_bezier.
    missingId: {
      id = R.id.apply;
      ImageButton apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.cut_methods;
      LinearLayout cutMethods = ViewBindings.findChildViewById(rootView, id);
      if (cutMethods == null) {
        break missingId;
      }

      id = R.id.demo_bezier;
      DemoBezier demoBezier = ViewBindings.findChildViewById(rootView, id);
      if (demoBezier == null) {
        break missingId;
      }

      id = R.id.pick_albums;
      Button pickAlbums = ViewBindings.findChildViewById(rootView, id);
      if (pickAlbums == null) {
        break missingId;
      }

      id = R.id.pick_camera;
      Button pickCamera = ViewBindings.findChildViewById(rootView, id);
      if (pickCamera == null) {
        break missingId;
      }

      id = R.id.picture_moving;
      VectorCropBackground pictureMoving = ViewBindings.findChildViewById(rootView, id);
      if (pictureMoving == null) {
        break missingId;
      }

      id = R.id.surface;
      DrawingSurface surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      // The RelativeLayout cast is applied only here, after all seven lookups succeed.
      return new CutItemVectorBinding((RelativeLayout) rootView, apply, cutMethods, demoBezier,
          pickAlbums, pickCamera, pictureMoving, surface);
    }
    // id still holds the last id tried when the break happened.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
