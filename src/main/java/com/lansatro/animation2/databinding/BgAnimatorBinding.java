/*
 * Gives typed access to the views of the bg_animator layout. Callers get an instance from inflate,
 * which builds the layout and passes its root to bind, or by calling bind on a root they already
 * inflated. bind resolves thirteen child ids in a fixed order and calls the private constructor
 * only after every lookup has succeeded. The bg_controls child is wrapped in its own
 * ControlsBgBinding, so this binding holds a second binding inside it. A missing child ends the
 * lookup with a NullPointerException naming that id, so a returned instance never has a null
 * field.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ui.FullscreenHint;

import ru.prinoto.stickman.features.background.BgMovingView;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.DualNavigation;

public final class BgAnimatorBinding implements ViewBinding {
  /**
   * Root of the inflated layout; it is private and reached only through getRoot, which narrows the
   * ViewBinding return type to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BgMovingView bgAnimator;

  @NonNull
  public final LinearLayout bgAnimatorSidebar;

  @NonNull
  public final Button bgApply;

  @NonNull
  public final CheckBox bgApplyToNext;

  @NonNull
  public final Button bgChooseAnother;

  @NonNull
  public final Button bgChooseReset;

  /**
   * A nested binding that ControlsBgBinding.bind built from the view with id bg_controls, not that
   * view itself.
   */
  @NonNull
  public final ControlsBgBinding bgControls;

  @NonNull
  public final CheckBox bgFixScale;

  @NonNull
  public final CheckBox bgFixSnapGrid;

  @NonNull
  public final DualNavigation dualNav;

  @NonNull
  public final FullscreenHint fsHint;

  @NonNull
  public final FrameLayout recycleListCont;

  @NonNull
  public final StickmanView sceneView;

  /**
   * Private, so instances come only from bind after all thirteen lookups have succeeded; the
   * arguments are stored without further checks.
   */
  private BgAnimatorBinding(@NonNull RelativeLayout rootView, @NonNull BgMovingView bgAnimator,
      @NonNull LinearLayout bgAnimatorSidebar, @NonNull Button bgApply,
      @NonNull CheckBox bgApplyToNext, @NonNull Button bgChooseAnother,
      @NonNull Button bgChooseReset, @NonNull ControlsBgBinding bgControls,
      @NonNull CheckBox bgFixScale, @NonNull CheckBox bgFixSnapGrid,
      @NonNull DualNavigation dualNav, @NonNull FullscreenHint fsHint,
      @NonNull FrameLayout recycleListCont, @NonNull StickmanView sceneView) {
    this.rootView = rootView;
    this.bgAnimator = bgAnimator;
    this.bgAnimatorSidebar = bgAnimatorSidebar;
    this.bgApply = bgApply;
    this.bgApplyToNext = bgApplyToNext;
    this.bgChooseAnother = bgChooseAnother;
    this.bgChooseReset = bgChooseReset;
    this.bgControls = bgControls;
    this.bgFixScale = bgFixScale;
    this.bgFixSnapGrid = bgFixSnapGrid;
    this.dualNav = dualNav;
    this.fsHint = fsHint;
    this.recycleListCont = recycleListCont;
    this.sceneView = sceneView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BgAnimatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is not attached anywhere and gets no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BgAnimatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout attributes resolve against it; attaching is left
    // to the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bg_animator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BgAnimatorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // The checks run in the order written, so when several views are absent the first one wins:
      // with both bg_apply and scene_view missing, the message names bg_apply.
      id = R.id.bg_animator;
      // findChildViewById searches the views beneath rootView, and the result is cast to the
      // variable's type, so a view that has this id but another class fails with
      // ClassCastException rather than giving null.
      BgMovingView bgAnimator = ViewBindings.findChildViewById(rootView, id);
      if (bgAnimator == null) {
        break missingId;
      }

      id = R.id.bg_animator_sidebar;
      LinearLayout bgAnimatorSidebar = ViewBindings.findChildViewById(rootView, id);
      if (bgAnimatorSidebar == null) {
        break missingId;
      }

      id = R.id.bg_apply;
      Button bgApply = ViewBindings.findChildViewById(rootView, id);
      if (bgApply == null) {
        break missingId;
      }

      id = R.id.bg_apply_to_next;
      CheckBox bgApplyToNext = ViewBindings.findChildViewById(rootView, id);
      if (bgApplyToNext == null) {
        break missingId;
      }

      id = R.id.bg_choose_another;
      Button bgChooseAnother = ViewBindings.findChildViewById(rootView, id);
      if (bgChooseAnother == null) {
        break missingId;
      }

      id = R.id.bg_choose_reset;
      Button bgChooseReset = ViewBindings.findChildViewById(rootView, id);
      if (bgChooseReset == null) {
        break missingId;
      }

      id = R.id.bg_controls;
      // Found as a plain View and then handed to ControlsBgBinding.bind; if bg_controls is absent,
      // the break reports it before that call runs.
      View bgControls = ViewBindings.findChildViewById(rootView, id);
      if (bgControls == null) {
        break missingId;
      }
      ControlsBgBinding bgControlsBinding = ControlsBgBinding.bind(bgControls);

      id = R.id.bg_fix_scale;
      CheckBox bgFixScale = ViewBindings.findChildViewById(rootView, id);
      if (bgFixScale == null) {
        break missingId;
      }

      id = R.id.bg_fix_snap_grid;
      CheckBox bgFixSnapGrid = ViewBindings.findChildViewById(rootView, id);
      if (bgFixSnapGrid == null) {
        break missingId;
      }

      id = R.id.dual_nav;
      DualNavigation dualNav = ViewBindings.findChildViewById(rootView, id);
      if (dualNav == null) {
        break missingId;
      }

      id = R.id.fs_hint;
      FullscreenHint fsHint = ViewBindings.findChildViewById(rootView, id);
      if (fsHint == null) {
        break missingId;
      }

      id = R.id.recycle_list_cont;
      FrameLayout recycleListCont = ViewBindings.findChildViewById(rootView, id);
      if (recycleListCont == null) {
        break missingId;
      }

      id = R.id.scene_view;
      StickmanView sceneView = ViewBindings.findChildViewById(rootView, id);
      if (sceneView == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after every child is found, so a root of another
      // type fails here with ClassCastException instead of the missing-view message.
      return new BgAnimatorBinding((RelativeLayout) rootView, bgAnimator, bgAnimatorSidebar,
          bgApply, bgApplyToNext, bgChooseAnother, bgChooseReset, bgControlsBinding, bgFixScale,
          bgFixSnapGrid, dualNav, fsHint, recycleListCont, sceneView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; an id
    // these resources do not know would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
