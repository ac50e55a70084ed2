/*
 * Binds the varspeed_view layout to fields for a DrawingSurface and a Bars view. The layout's
 * views are added straight into a parent the caller supplies. Because the holder has no root of
 * its own, inflate attaches into that parent and then binds against it, and getRoot returns the
 * parent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.features.effects.varspeed.Bars;

public final class VarspeedViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final DrawingSurface surface;

  @NonNull
  public final Bars varspeed;

  private VarspeedViewBinding(@NonNull View rootView, @NonNull DrawingSurface surface,
      @NonNull Bars varspeed) {
    this.rootView = rootView;
    this.surface = surface;
    this.varspeed = varspeed;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VarspeedViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so a null parent is rejected here with a
    // NullPointerException naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument form attaches the inflated content to parent, so the children are then
    // found by searching parent.
    inflater.inflate(R.layout.varspeed_view, parent);
    return bind(parent);
  }

  @NonNull
  public static VarspeedViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.surface;
      DrawingSurface surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.varspeed;
      Bars varspeed = ViewBindings.findChildViewById(rootView, id);
      if (varspeed == null) {
        break missingId;
      }

      // No cast is needed, because the root is kept as a plain View: the parent given to inflate,
      // or whatever view the caller passed to bind.
      return new VarspeedViewBinding(rootView, surface, varspeed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
