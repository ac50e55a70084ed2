/*
 * Binds the pack_presentation layout, a ConstraintLayout root, to typed fields for three Guideline
 * views, a TextView, an ImageView and a Button. inflate builds the tree and hands it to bind,
 * which looks up each child in a fixed order and either returns a fully populated instance or
 * throws, so every field of a returned object is non-null. The guidelines are checked like any
 * other child, so a layout edit that removes or renames one makes bind fail.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class PackPresentationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final TextView packPresDl;

  @NonNull
  public final ImageView packPresPoster;

  @NonNull
  public final Button packPresReady;

  /**
   * Private: instances come only from bind, which has already found every argument.
   */
  private PackPresentationBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull Guideline guideline4, @NonNull TextView packPresDl,
      @NonNull ImageView packPresPoster, @NonNull Button packPresReady) {
    this.rootView = rootView;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.packPresDl = packPresDl;
    this.packPresPoster = packPresPoster;
    this.packPresReady = packPresReady;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no container, no layout parameters taken from one,
    // nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout parameters for the root; addView
    // below does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pack_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackPresentationBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the code after the labeled block can report which one
    // failed.
    int id;
    missingId: {
      // Lookups run in field order, so if several views are missing only the first one checked,
      // guideline2 before guideline3 and so on, appears in the exception.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.pack_pres_dl;
      TextView packPresDl = ViewBindings.findChildViewById(rootView, id);
      if (packPresDl == null) {
        break missingId;
      }

      id = R.id.pack_pres_poster;
      ImageView packPresPoster = ViewBindings.findChildViewById(rootView, id);
      if (packPresPoster == null) {
        break missingId;
      }

      id = R.id.pack_pres_ready;
      Button packPresReady = ViewBindings.findChildViewById(rootView, id);
      if (packPresReady == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree's root is not a ConstraintLayout, even when
      // every child was found.
      return new PackPresentationBinding((ConstraintLayout) rootView, guideline2, guideline3,
          guideline4, packPresDl, packPresPoster, packPresReady);
    }
    // Reached only via break; converts the numeric ID to a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
