/*
 * Binds the irrational_layout layout to a holder with its ConstraintLayout root and nine required
 * children: two FrameLayouts, two Guidelines, an ImageView, two Buttons, a StickmanView and a
 * TextView. inflate creates the tree from R.layout.irrational_layout and hands it to bind, which
 * checks the ids in a fixed order and throws a NullPointerException naming the first absent one.
 * The private constructor is called only from bind, so every public field is non-null on any
 * instance a caller receives.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;

public final class IrrationalLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Guidelines are ConstraintLayout helpers that position other views. They are bound like any
   * other child and are required, so a layout without guideline5 or guideline6 fails bind just as
   * a missing button would.
   */
  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final ImageView irrationalBg;

  @NonNull
  public final Button irrationalBuy;

  @NonNull
  public final Button irrationalFree;

  @NonNull
  public final FrameLayout irrationalPreviewContainer;

  /**
   * Typed as StickmanView, so the element with id irrational_scene_view must inflate to that class
   * or a subclass for the assignment in bind to hold.
   */
  @NonNull
  public final StickmanView irrationalSceneView;

  @NonNull
  public final TextView irrationalText;

  private IrrationalLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull Guideline guideline5, @NonNull Guideline guideline6,
      @NonNull ImageView irrationalBg, @NonNull Button irrationalBuy,
      @NonNull Button irrationalFree, @NonNull FrameLayout irrationalPreviewContainer,
      @NonNull StickmanView irrationalSceneView, @NonNull TextView irrationalText) {
    this.rootView = rootView;
    this.container = container;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.irrationalBg = irrationalBg;
    this.irrationalBuy = irrationalBuy;
    this.irrationalFree = irrationalFree;
    this.irrationalPreviewContainer = irrationalPreviewContainer;
    this.irrationalSceneView = irrationalSceneView;
    this.irrationalText = irrationalText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IrrationalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrrationalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping the inflater's attach flag false means the returned view is the inflated layout
    // itself, not parent, which is what bind expects.
    View root = inflater.inflate(R.layout.irrational_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrrationalLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Nine lookups run in declaration order, container first and irrational_text last, and the
    // first null stops the search. Example: a tree lacking both irrational_free and
    // irrational_text reports only irrational_free, because id holds R.id.irrational_free when the
    // break fires.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.guideline6;
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.irrational_bg;
      ImageView irrationalBg = ViewBindings.findChildViewById(rootView, id);
      if (irrationalBg == null) {
        break missingId;
      }

      id = R.id.irrational_buy;
      Button irrationalBuy = ViewBindings.findChildViewById(rootView, id);
      if (irrationalBuy == null) {
        break missingId;
      }

      id = R.id.irrational_free;
      Button irrationalFree = ViewBindings.findChildViewById(rootView, id);
      if (irrationalFree == null) {
        break missingId;
      }

      id = R.id.irrational_preview_container;
      FrameLayout irrationalPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (irrationalPreviewContainer == null) {
        break missingId;
      }

      id = R.id.irrational_scene_view;
      StickmanView irrationalSceneView = ViewBindings.findChildViewById(rootView, id);
      if (irrationalSceneView == null) {
        break missingId;
      }

      id = R.id.irrational_text;
      TextView irrationalText = ViewBindings.findChildViewById(rootView, id);
      if (irrationalText == null) {
        break missingId;
      }

      return new IrrationalLayoutBinding((ConstraintLayout) rootView, container, guideline5,
          guideline6, irrationalBg, irrationalBuy, irrationalFree, irrationalPreviewContainer,
          irrationalSceneView, irrationalText);
    }
    // getResourceName turns the int id into its package:type/entry resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
