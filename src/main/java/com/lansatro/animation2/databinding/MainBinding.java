/*
 * Holds typed references to the views of the main layout, whose root is a DrawerLayout, so callers
 * can reach them without repeated id lookups. Each inflate overload inflates the layout and hands
 * its root to bind. bind looks up every required id in a fixed order and wraps the two included
 * sub-layouts in their own bindings, ControlsMainBinding and MainScreenOverlaysBinding. The first
 * id that cannot be found stops binding with a NullPointerException naming that id, so a returned
 * MainBinding has every field set. All fields are final and are set once in the private
 * constructor.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.chunks.ChunksWidget;
import ru.prinoto.stickman.widgets.SaleOfferButton;
import ru.prinoto.stickman.widgets.DualNavigation;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ControlsMainBinding controlsMainLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final DualNavigation dualNav;

  @NonNull
  public final Button landingRequestDiscount;

  @NonNull
  public final LinearLayout leftDrawer;

  @NonNull
  public final MainScreenOverlaysBinding mainOverlaysInclude;

  @NonNull
  public final ChunksWidget mainChunks;
  @NonNull
  public final FrameLayout mainSaleCont;

  @NonNull
  public final ImageButton mainShift;

  @NonNull
  public final Button mainSidebarAudio;

  @NonNull
  public final Button mainSidebarBg;

  @NonNull
  public final Button mainSidebarBuy;

  @NonNull
  public final Button mainSidebarCamera;

  @NonNull
  public final Button mainSidebarChunks;
  @NonNull
  public final Button mainSidebarConstr;

  @NonNull
  public final Button mainSidebarDebug;

  @NonNull
  public final Button mainSidebarExport;

  @NonNull
  public final Button mainSidebarProps;
  @NonNull
  public final SaleOfferButton mainSidebarPromo;

  @NonNull
  public final Button mainSidebarSave;

  @NonNull
  public final Button mainSidebarSettings;

  @NonNull
  public final Button mainSidebarTutorials;

  @NonNull
  public final Button mainSidebarVarspeeds;

  @NonNull
  public final StickmanView sceneView;

  /**
   * Arguments are positional and many share the type Button, so swapping two of them still
   * compiles but binds each field to the wrong view. The parameter order differs from the field
   * declarations, and the call in bind must follow this parameter list.
   */
  private MainBinding(@NonNull DrawerLayout rootView, @NonNull ControlsMainBinding controlsMainLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull DualNavigation dualNav,
      @NonNull Button landingRequestDiscount, @NonNull LinearLayout leftDrawer,
      @NonNull MainScreenOverlaysBinding mainOverlaysInclude, @NonNull FrameLayout mainSaleCont,
      @NonNull ImageButton mainShift, @NonNull Button mainSidebarAudio, @NonNull Button mainSidebarBg,
      @NonNull Button mainSidebarBuy, @NonNull Button mainSidebarCamera,
      @NonNull Button mainSidebarConstr, @NonNull Button mainSidebarDebug,
      @NonNull Button mainSidebarExport, @NonNull Button mainSidebarProps,
      @NonNull Button mainSidebarSave, @NonNull Button mainSidebarSettings,
      @NonNull Button mainSidebarTutorials, @NonNull Button mainSidebarVarspeeds,
      @NonNull StickmanView sceneView, @NonNull ChunksWidget mainChunks,
      @NonNull Button mainSidebarChunks, @NonNull SaleOfferButton mainSidebarPromo) {
    this.rootView = rootView;
    this.controlsMainLayout = controlsMainLayout;
    this.drawerLayout = drawerLayout;
    this.dualNav = dualNav;
    this.landingRequestDiscount = landingRequestDiscount;
    this.leftDrawer = leftDrawer;
    this.mainOverlaysInclude = mainOverlaysInclude;
    this.mainSaleCont = mainSaleCont;
    this.mainShift = mainShift;
    this.mainSidebarAudio = mainSidebarAudio;
    this.mainSidebarBg = mainSidebarBg;
    this.mainSidebarBuy = mainSidebarBuy;
    this.mainSidebarCamera = mainSidebarCamera;
    this.mainSidebarConstr = mainSidebarConstr;
    this.mainSidebarDebug = mainSidebarDebug;
    this.mainSidebarExport = mainSidebarExport;
    this.mainSidebarProps = mainSidebarProps;
    this.mainSidebarSave = mainSidebarSave;
    this.mainSidebarSettings = mainSidebarSettings;
    this.mainSidebarTutorials = mainSidebarTutorials;
    this.mainSidebarVarspeeds = mainSidebarVarspeeds;
    this.sceneView = sceneView;
    this.mainChunks = mainChunks;
    this.mainSidebarChunks = mainSidebarChunks;
    this.mainSidebarPromo = mainSidebarPromo;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent.
    // A non-null parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // Lookups stop at the first miss. For example, if both dual_nav and main_shift are absent,
    // only dual_nav is reported, because main_shift is never looked up.
    missingId: {
      id = R.id.controls_main_layout;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when nothing matches.
      View controlsMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsMainLayout == null) {
        break missingId;
      }
      // The child binding resolves its own ids starting from the view found above, not from the
      // whole screen.
      ControlsMainBinding binding_controlsMainLayout = ControlsMainBinding.bind(controlsMainLayout);

      // No lookup is done here. If the root is not a DrawerLayout, this cast throws
      // ClassCastException, which bypasses the missing-id message.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.dual_nav;
      DualNavigation dualNav = ViewBindings.findChildViewById(rootView, id);
      if (dualNav == null) {
        break missingId;
      }

      id = R.id.landing_request_discount;
      Button landingRequestDiscount = ViewBindings.findChildViewById(rootView, id);
      if (landingRequestDiscount == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      LinearLayout leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.main_overlays_include;
      View mainOverlaysInclude = ViewBindings.findChildViewById(rootView, id);
      if (mainOverlaysInclude == null) {
        break missingId;
      }
      // If the overlay view lacks fs_hint or scr_flash, this call throws its own
      // NullPointerException naming that id, and the exception leaves this bind unchanged.
      MainScreenOverlaysBinding binding_mainOverlaysInclude = MainScreenOverlaysBinding.bind(mainOverlaysInclude);

      id = R.id.main_sale_cont;
      FrameLayout mainSaleCont = ViewBindings.findChildViewById(rootView, id);
      if (mainSaleCont == null) {
        break missingId;
      }

      id = R.id.main_shift;
      ImageButton mainShift = ViewBindings.findChildViewById(rootView, id);
      if (mainShift == null) {
        break missingId;
      }

      id = R.id.main_sidebar_audio;
      Button mainSidebarAudio = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarAudio == null) {
        break missingId;
      }

      id = R.id.main_sidebar_bg;
      Button mainSidebarBg = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarBg == null) {
        break missingId;
      }

      id = R.id.main_sidebar_buy;
      Button mainSidebarBuy = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarBuy == null) {
        break missingId;
      }

      id = R.id.main_sidebar_camera;
      Button mainSidebarCamera = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarCamera == null) {
        break missingId;
      }

      id = R.id.main_sidebar_constr;
      Button mainSidebarConstr = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarConstr == null) {
        break missingId;
      }

      id = R.id.main_sidebar_debug;
      Button mainSidebarDebug = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarDebug == null) {
        break missingId;
      }

      id = R.id.main_sidebar_export;
      Button mainSidebarExport = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarExport == null) {
        break missingId;
      }

      id = R.id.main_sidebar_props;
      Button mainSidebarProps = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarProps == null) {
        break missingId;
      }

      id = R.id.main_sidebar_save;
      Button mainSidebarSave = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarSave == null) {
        break missingId;
      }

      id = R.id.main_sidebar_settings;
      Button mainSidebarSettings = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarSettings == null) {
        break missingId;
      }

      id = R.id.main_sidebar_tutorials;
      Button mainSidebarTutorials = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarTutorials == null) {
        break missingId;
      }

      id = R.id.main_sidebar_varspeeds;
      Button mainSidebarVarspeeds = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarVarspeeds == null) {
        break missingId;
      }

      id = R.id.scene_view;
      // sceneView, mainChunks, mainSidebarChunks and mainSidebarPromo are checked last, so a gap
      // among them is reported only when every earlier id resolved.
      StickmanView sceneView = ViewBindings.findChildViewById(rootView, id);
      if (sceneView == null) {
        break missingId;
      }

      id = R.id.main_chunks;
      ChunksWidget mainChunks = ViewBindings.findChildViewById(rootView, id);
      if (mainChunks == null) {
        break missingId;
      }

      id = R.id.main_sidebar_chunks;
      Button mainSidebarChunks = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarChunks == null) {
        break missingId;
      }

      id = R.id.main_sidebar_promo;
      SaleOfferButton mainSidebarPromo = ViewBindings.findChildViewById(rootView, id);
      if (mainSidebarPromo == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the arguments follow the constructor's parameter
      // order, not the field order.
      return new MainBinding((DrawerLayout) rootView, binding_controlsMainLayout, drawerLayout,
          dualNav, landingRequestDiscount, leftDrawer, binding_mainOverlaysInclude, mainSaleCont,
          mainShift, mainSidebarAudio, mainSidebarBg, mainSidebarBuy, mainSidebarCamera,
          mainSidebarConstr, mainSidebarDebug, mainSidebarExport, mainSidebarProps, mainSidebarSave,
          mainSidebarSettings, mainSidebarTutorials, mainSidebarVarspeeds, sceneView, mainChunks,
          mainSidebarChunks, mainSidebarPromo);
    }
    // Reached only by a break, when id still holds the first missing id. getResourceName turns it
    // into a name of the form package:id/main_shift for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
