/*
 * Binds the varspeed_extension layout, a FrameLayout with two buttons and a VariableSpeedView, to
 * final fields. inflate produces the tree, and bind pulls the three children out by ID. If any is
 * absent, bind throws a NullPointerException naming the first absent ID rather than returning a
 * partly filled holder. R.id.varspeed_apply is also bound by the compound layout's holder, but
 * each holder searches only below its own root.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.effects.varspeed.VariableSpeedView;

public final class VarspeedExtensionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button varspeedApply;

  @NonNull
  public final VariableSpeedView varspeedExt;

  @NonNull
  public final Button varspeedReplay;

  private VarspeedExtensionBinding(@NonNull FrameLayout rootView, @NonNull Button varspeedApply,
      @NonNull VariableSpeedView varspeedExt, @NonNull Button varspeedReplay) {
    this.rootView = rootView;
    this.varspeedApply = varspeedApply;
    this.varspeedExt = varspeedExt;
    this.varspeedReplay = varspeedReplay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VarspeedExtensionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VarspeedExtensionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the inflated root itself, which bind requires.
    View root = inflater.inflate(R.layout.varspeed_extension, parent, false);
    if (attachToParent) {
      // Valid only with a non-null parent; a null parent here throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VarspeedExtensionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is apply, ext, replay, which decides which ID the exception reports when more
      // than one is missing.
      id = R.id.varspeed_apply;
      Button varspeedApply = ViewBindings.findChildViewById(rootView, id);
      if (varspeedApply == null) {
        break missingId;
      }

      id = R.id.varspeed_ext;
      VariableSpeedView varspeedExt = ViewBindings.findChildViewById(rootView, id);
      if (varspeedExt == null) {
        break missingId;
      }

      id = R.id.varspeed_replay;
      Button varspeedReplay = ViewBindings.findChildViewById(rootView, id);
      if (varspeedReplay == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new VarspeedExtensionBinding((FrameLayout) rootView, varspeedApply, varspeedExt,
          varspeedReplay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
